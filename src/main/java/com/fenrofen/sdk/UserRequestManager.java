/*
 * Sends GET and POST calls to the camera account's API server and turns each reply into a success
 * or an error on an IStringResultCallback. Every call picks its base URL, then its headers, at
 * call time from the current FenrofenUser login, so a login or logout changes where and how the
 * next request goes. The reply handler built by reply() gets StringCallback's reply and splits it
 * three ways: no usable JSON, a JSON error with "errid", or data.
 */
package com.fenrofen.sdk;

import com.fenrofen.sdk.bean.MqttIotInfo;
import com.fenrofen.sdk.bean.UserInfo;
import com.fenrofen.sdk.callback.IStringResultCallback;
import com.fenrofen.sdk.common.ServerUrl;
import com.fenrofen.sdk.http.OkGo;
import com.fenrofen.sdk.http.ResponseData;
import com.fenrofen.sdk.http.StringCallback;
import com.fenrofen.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the camera account to its API server. A reply counts as success when it is a JSON
 * object without "errid"; its "result" object (or the whole reply) goes to the callback.
 */
public class UserRequestManager {
    private static final String TAG = "UserRequestManager";
    /** The camera cloud: the system property cloud.url when set (the clouds' local stand-in). */
    public static String apiUrl = System.getProperty("cloud.url", ServerUrl.BASE_URL_DEFAULT);
    /**
     * Copied from apiUrl once, when the class loads, so a later change to apiUrl leaves this value
     * as it was.
     */
    public static String apiUrlRetry = apiUrl;

    /**
     * volatile so that a thread taking the unlocked path in getInstance never sees a half-built
     * instance.
     */
    private static volatile UserRequestManager sInstance;

    /**
     * Double-checked locking: the unlocked null test avoids the lock after creation, and the
     * second test inside the lock stops two racing threads from each building an instance.
     */
    public static UserRequestManager getInstance() {
        if (sInstance == null) {
            synchronized (UserRequestManager.class) {
                if (sInstance == null) {
                    sInstance = new UserRequestManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only delegates; nothing is cached here, so each call reflects the current login.
     */
    public MqttIotInfo getMqttIotInfo() {
        return FenrofenUser.getInstance().getMqttIotInfo();
    }

    /** The account's API server once logged in, else the configured one. */
    private String base() {
        UserInfo user = FenrofenUser.getInstance().getUserInfo();
        // A null or empty apiServer both fall back; for example, a logged-in user whose apiServer
        // is "" is sent to apiUrl.
        if (user != null && user.getApiServer() != null && !user.getApiServer().isEmpty()) {
            return user.getApiServer();
        }
        return apiUrl;
    }

    /**
     * With no login only partnerId and ttid are sent; userID goes as decimal text and a null token
     * goes as "".
     */
    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        UserInfo user = FenrofenUser.getInstance().getUserInfo();
        if (user != null) {
            headers.put("userID", String.valueOf(user.getUserID()));
            headers.put("userToken", user.getUserToken() == null ? "" : user.getUserToken());
        }
        headers.put("partnerId", FenrofenSmartSdk.partnerId);
        headers.put("ttid", FenrofenSmartSdk.ttid);
        return headers;
    }

    /**
     * The handler keeps path only to name the request in the failure log.
     */
    private StringCallback reply(String path, IStringResultCallback callback) {
        return new StringCallback((data, code) -> {
            // Covers a request that got no reply (code -1, per StringCallback) and a reply whose
            // text is not a JSON object (code is the HTTP status).
            if (data == null || data.getJsonResult() == null) {
                Logger.w(TAG, path + " failed: " + code);
                callback.onError(code, "Return data exception");
                return;
            }
            // The error code and text come from ResponseData: errid, then reason, else message,
            // else the raw reply text.
            if (data.getJsonResult().has("errid")) {
                callback.onError(data.getResultCode(), data.getErrorMessage());
                return;
            }
            // For {"result":{"a":1}} the callback gets {"a":1}; for {"ok":1}, with no "result", it
            // gets the whole reply text.
            Object result = data.getJsonResult().opt("result");
            callback.onSuccess(result != null ? result.toString() : data.getResult());
        });
    }

    public void get(String path, Map<String, String> params, IStringResultCallback callback) {
        // The URL is plain concatenation, so path must bring its own leading separator when base()
        // lacks a trailing one.
        OkGo.<ResponseData>get(base() + path).headers(headers()).params(params).execute(reply(path, callback));
    }

    public void post(String path, Map<String, String> params, IStringResultCallback callback) {
        OkGo.<ResponseData>post(base() + path).headers(headers()).params(params).execute(reply(path, callback));
    }
}
