/*
 * Singleton client for the SDK's open API. It builds signed HTTP requests for device status,
 * device and user configuration, device wake-up, device history and client messages (pub, ack,
 * pull, status), then passes parsed results to callbacks. Most requests are GETs whose query
 * string carries accessid, expires and a signature that SdkUtils computes from the endpoint path,
 * the action and the access key, plus an encoded params JSON; the POST variants sign into an
 * Authorization header instead. Every response handler first runs dataIsNull, then checks for
 * errid; errid 401 with reason Timeout calls FenrofenUser.getIotInfoV2 and, if that succeeds,
 * repeats the same call with the same arguments. baseUrl and the cached MqttIotInfo are shared
 * state filled by init, which runs lazily from getFenrofenIotInfo. A successful setDeviceConfig
 * can go on into wakeDevice through dealWake and needWake.
 */
package com.fenrofen.sdk;

import android.text.TextUtils;
import android.util.Base64;

import com.fenrofen.sdk.bean.BatteryManagerInfoBean;
import com.fenrofen.sdk.bean.CameraInfo;
import com.fenrofen.sdk.bean.CustomerAckMsg;
import com.fenrofen.sdk.bean.CustomerPubMsg;
import com.fenrofen.sdk.bean.CustomerPullMsg;
import com.fenrofen.sdk.bean.CustomerPullMsgDetail;
import com.fenrofen.sdk.bean.CustomerPullMsgDetailResponse;
import com.fenrofen.sdk.bean.CustomerPullMsgResponse;
import com.fenrofen.sdk.bean.CustomerPullResponse;
import com.fenrofen.sdk.bean.CustomerStatusBean;
import com.fenrofen.sdk.bean.MqttIotInfo;
import com.fenrofen.sdk.callback.IBaseModelCallback;
import com.fenrofen.sdk.callback.IGetDeviceParamsCallback;
import com.fenrofen.sdk.callback.IGetDeviceStatusCallback;
import com.fenrofen.sdk.callback.IGetUserConfigCallback;
import com.fenrofen.sdk.callback.IResultCallback;
import com.fenrofen.sdk.callback.ISetUserConfigCallback;
import com.fenrofen.sdk.callback.IStringResultCallback;
import com.fenrofen.sdk.http.OkGo;
import com.fenrofen.sdk.http.ResponseData;
import com.fenrofen.sdk.http.StringCallback;
import com.fenrofen.sdk.http.model.HttpParams;
import com.fenrofen.sdk.http.request.GetRequest;
import com.fenrofen.sdk.http.request.PostRequest;
import com.fenrofen.sdk.json.BaseJSONObject;
import com.fenrofen.sdk.utils.BaseUtils;
import com.fenrofen.sdk.utils.GsonUtil;
import com.fenrofen.sdk.utils.JsonUtil;
import com.fenrofen.sdk.utils.Logger;
import com.fenrofen.sdk.utils.Md5;
import com.fenrofen.sdk.utils.FenrofenDeviceUtil;
import com.fenrofen.sdk.utils.SdkUtils;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;

public class FenrofenIotManager {

    /**
     * Public paths for the client message endpoints. Each one is appended to baseUrl to form the
     * request URL and is also passed to SdkUtils.getSignature with the action, so changing a path
     * changes both the address and the signature input.
     */
    public static final String CUSTOMER_SEND_MSG = "/openapi/iot/client/pub";
    public static final String CUSTOMER_ACK_CONFIRM = "/openapi/iot/client/ack";
    public static final String CUSTOMER_PULL_MSG = "/openapi/iot/client/pull";
    public static final String CUSTOMER_STATUS_MSG = "/openapi/client/status";

    private final String TAG = getClass().getSimpleName();


    /**
     * Empty until init copies FenrofenSmartSdk.fenrofenPlatOpenApiServer into it. Every request
     * URL is baseUrl plus a path, so a request built before init goes to the bare path. init never
     * resets it when the server value is empty, so the last non-empty value stays.
     */
    private String baseUrl = "";
    /**
     * Device and user endpoint paths. As with the public constants, each one is both the URL
     * suffix and the path given to the signature or Authorization helper for its request.
     */
    private String deviceStatusPath = "/openapi/device/status";
    private String deviceConfigPath = "/openapi/device/config";
    private String deviceWakePath = "/openapi/device/awaken";
    private String userConfigPath = "/openapi/client/config";
    private String deviceHistoryPath = "/openapi/device/info/history";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile FenrofenIotManager instance;
    /**
     * Cached result of UserRequestManager.getMqttIotInfo. It stays until clearMqttIotInfo sets it
     * to null, after which getFenrofenIotInfo fetches it again through init.
     */
    private MqttIotInfo mqttIotInfo;

    private FenrofenIotManager() {
    }


    /**
     * The first null check skips locking once the instance exists. The second check, made under
     * the class lock, stops two threads that both saw null from each creating an instance.
     */
    public static FenrofenIotManager getInstance() {
        if (instance == null) {
            synchronized (FenrofenIotManager.class) {
                if (instance == null) {
                    instance = new FenrofenIotManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached info, running init first if nothing is cached. The result can still be
     * null when UserRequestManager returns null; setUserConfig and getUserConfig treat null as not
     * ready.
     */
    public MqttIotInfo getFenrofenIotInfo() {
        if (mqttIotInfo == null) {
            FenrofenIotManager.getInstance().init();
        }
        return mqttIotInfo;
    }

    public void clearMqttIotInfo() {
        // Forces the next getFenrofenIotInfo call to fetch the info again through init.
        mqttIotInfo = null;
    }

    /**
     * Read from FenrofenSmartSdk on each call, so a changed value takes effect on the next request.
     */
    public String getAccessId() {
        return FenrofenSmartSdk.fenrofenPlatAccessId;
    }

    /**
     * Read the same way as getAccessId. In this class the key only feeds the signature and
     * Authorization helpers and the empty checks in the user config calls; it is not put into any
     * request parameter or header itself.
     */
    public String getAccessKey() {
        return FenrofenSmartSdk.fenrofenPlatAccessKey;
    }


    /**
     * Fetches the IoT info only when nothing is cached, so repeated calls do not fetch again. The
     * base URL is read on every call but replaced only when the SDK holds a non-empty server
     * value.
     */
    public void init() {
        if (mqttIotInfo == null) {
            mqttIotInfo = UserRequestManager.getInstance().getMqttIotInfo();
        }
        if (!TextUtils.isEmpty(FenrofenSmartSdk.fenrofenPlatOpenApiServer)) {
            baseUrl = FenrofenSmartSdk.fenrofenPlatOpenApiServer;
        }
    }

    /**
     * True for a missing response, an empty body, or a body that produced no JSON object. Each
     * response handler checks this first, so its later getJsonResult calls work on a non-null
     * object.
     */
    private boolean dataIsNull(ResponseData data) {
        if (data == null || TextUtils.isEmpty(data.getResult()) || data.getJsonResult() == null)
            return true;

        return false;
    }

    /**
     * Status query in query-string form: authentication travels in the accessid, expires and
     * signature parameters rather than in headers. The signature covers deviceStatusPath and the
     * action "query", which must match the action parameter set below.
     */
    public void getDeviceStatusGet(String sn, IGetDeviceStatusCallback callback) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("accessid", getAccessId());
        queryMap.put("expires", SdkUtils.getTimeOut());
        queryMap.put("signature", SdkUtils.getSignature(deviceStatusPath, "query", getAccessKey()));
        queryMap.put("action", "query");
        queryMap.put("deviceid", SdkUtils.formatSn(sn));

        OkGo.<ResponseData>get(baseUrl + deviceStatusPath)
                .params(queryMap)
                .execute(new StringCallback((data, code) -> {

                    // Result code 0 with a fixed message is what callers receive for a missing or
                    // unparseable response, before any errid is looked at.
                    if (dataIsNull(data)) {
                        callback.onFailed(0, "Return data exception");
                        return;
                    }

                    Logger.i(TAG, "fenrofenIot--getDeviceStatusGet" + "--URL:" + data.getUrl());
                    Logger.i(TAG, "fenrofenIot--getDeviceStatusGet" + "--data:" + data.getResult());
                    // Any errid field means failure. Only errid 401 together with reason "Timeout"
                    // leads to FenrofenUser.getIotInfoV2 (second argument 1) and, on its success,
                    // a full rerun of this method, so expires and signature are computed again.
                    // Other errids, and a failed refresh, report the first response's result code
                    // and message rather than the refresh error.
                    if (data.getJsonResult().has("errid")) {
                        if (data.getJsonResult().optInt("errid") == 401 && data.getJsonResult().optString("reason", "").equals("Timeout")) {
                            FenrofenUser.getInstance().getIotInfoV2(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    getDeviceStatusGet(sn, callback);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callback.onFailed(data.getResultCode(), data.getErrorMessage());
                                }
                            }, 1);
                        } else {
                            callback.onFailed(data.getResultCode(), data.getErrorMessage());
                        }
                    } else {
                        // Only the status string is passed on; FenrofenIotController.parseStatus
                        // turns it into the value the callback receives.
                        callback.onSuccess(FenrofenIotController.parseStatus(data.getJsonResult().getString("status")));
                    }

                }));
    }


    /**
     * Status query with header signing. The Authorization value comes from
     * SdkUtils.getAuthorization over bodyMap.toString(), the access id, path, action and key, and
     * the Date header carries SdkUtils.getGmtTime. The same map is both the signed text and the
     * params sent, so adding a field to it changes both.
     */
    private void getDeviceStatusPost(String sn, IGetDeviceStatusCallback callback) {

        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("action", "query");
        bodyMap.put("deviceid", SdkUtils.formatSn(sn));

        Map<String, String> headMap = new HashMap<>();
        headMap.put("Authorization", SdkUtils.getAuthorization(bodyMap.toString(), getAccessId(), deviceStatusPath, "query", getAccessKey()));
        headMap.put("Date", SdkUtils.getGmtTime());
        headMap.put("Content-Type", "application/json");

        Logger.i(TAG, "getDeviceStatusPost:" + bodyMap.toString());

        OkGo.<ResponseData>post(baseUrl + deviceStatusPath)
                .params(bodyMap)
                .headers(headMap)
                .execute(new StringCallback((data, code) -> {

                    if (dataIsNull(data)) {
                        callback.onFailed(0, "Return data exception");
                        return;
                    }

                    Logger.i(TAG, "fenrofenIot--getDeviceStatusPost" + "--URL:" + data.getUrl());
                    Logger.i(TAG, "fenrofenIot--getDeviceStatusPost" + "--data:" + data.getResult());
                    if (data.getJsonResult().has("errid")) {
                        // Same timeout refresh and retry as in getDeviceStatusGet. The rerun is
                        // this POST form, so headers and Date are built again.
                        if (data.getJsonResult().optInt("errid") == 401 && data.getJsonResult().optString("reason", "").equals("Timeout")) {
                            FenrofenUser.getInstance().getIotInfoV2(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    getDeviceStatusPost(sn, callback);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callback.onFailed(data.getResultCode(), data.getErrorMessage());
                                }
                            }, 1);
                        } else {
                            callback.onFailed(data.getResultCode(), data.getErrorMessage());
                        }
                    } else {
                        callback.onSuccess(FenrofenIotController.parseStatus(data.getJsonResult().getString("status")));
                    }
                }));
    }


    /**
     * Reads every device parameter for the main device, with ec_isn 0.
     */
    public void getDeviceAllConfig(String sn, boolean isFromServer, IGetDeviceParamsCallback callback) {
        getDeviceAllConfig(sn, isFromServer, 0, callback);
    }

    /**
     * Same request shape as getDeviceConfig, but SdkUtils.getParamsJson receives an empty list
     * together with ec_isn. When isFromServer is true the target=server parameter is added. A
     * successful result is JsonUtil.getDeviceParamsIot applied to the response's iot object.
     */
    public void getDeviceAllConfig(String sn, boolean isFromServer, int ec_isn, IGetDeviceParamsCallback callback) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("accessid", getAccessId());
        paramsMap.put("expires", SdkUtils.getTimeOut());
        paramsMap.put("signature", SdkUtils.getSignature(deviceConfigPath, "get", getAccessKey()));
        paramsMap.put("action", "get");
        paramsMap.put("deviceid", SdkUtils.formatSn(sn));
        if(isFromServer) paramsMap.put("target", "server");

        String paramsJson = SdkUtils.getParamsJson(new ArrayList(), ec_isn);
        Logger.i(TAG, "fenrofenIot--getDeviceAllConfig" + "--paramsJson:" + paramsJson);

        // The params JSON goes into the query string after BaseUtils.encode. getBytes with no
        // argument uses the platform default charset.
        paramsMap.put("params", BaseUtils.encode(paramsJson.getBytes()));

        OkGo.<ResponseData>get(baseUrl + deviceConfigPath)
                .params(paramsMap)
                .execute(new StringCallback((data, code) -> {

                    if (dataIsNull(data)) {
                        callback.onFailed(0, "Return data exception");
                        return;
                    }

                    Logger.i(TAG, "fenrofenIot--getDeviceAllConfig" + "--URL:" + data.getUrl());
                    Logger.i(TAG, "fenrofenIot--getDeviceAllConfig" + "--data:" + data.getResult());
                    if (data.getJsonResult().has("errid")) {
                        if (data.getJsonResult().optInt("errid") == 401 && data.getJsonResult().optString("reason", "").equals("Timeout")) {
                            FenrofenUser.getInstance().getIotInfoV2(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    // The retry keeps ec_isn and isFromServer, so the rerun asks
                                    // for the same channel and the same target as the first
                                    // attempt.
                                    getDeviceAllConfig(sn, isFromServer, ec_isn, callback);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callback.onFailed(data.getResultCode(), data.getErrorMessage());
                                }
                            }, 1);
                        } else {
                            callback.onFailed(data.getResultCode(), data.getErrorMessage());
                        }
                    } else {
                        callback.onSuccess(JsonUtil.getDeviceParamsIot(data.getJsonResult().optBaseJSONObject("iot")));
                    }
                }));
    }

    /**
     * POST form of the read-all request. action and deviceid travel in the URL query string, the
     * form params carry code 100001, action get and name iot, and the Authorization header is
     * computed over the empty-list params JSON rather than over those form fields.
     */
    private void getDeviceAllConfigPost(String sn, boolean isFromServer, IGetDeviceParamsCallback callback) {
        HttpParams paramsMap = new HttpParams();
        paramsMap.put("code", 100001);
        paramsMap.put("action", "get");
        paramsMap.put("name", "iot");

        String paramsJson = SdkUtils.getParamsJson(new ArrayList());
        Logger.i(TAG, "fenrofenIot--getDeviceAllConfig" + "--paramsJson:" + paramsJson);

        Map<String, String> headMap = new HashMap<>();
        headMap.put("Authorization", SdkUtils.getAuthorization(paramsJson, getAccessId(), deviceConfigPath, "get", getAccessKey()));
        headMap.put("Date", SdkUtils.getGmtTime());
        headMap.put("Content-Type", "application/json");

        Logger.i(TAG, "fenrofenIot--getDeviceAllConfigPost" + "--params:" + paramsMap.toString());
        Logger.i(TAG, "fenrofenIot--getDeviceAllConfigPost" + "--Headers:" + headMap.toString());

        String paramsUrl = "?action=get&deviceid=" + SdkUtils.formatSn(sn);

        OkGo.<ResponseData>post(baseUrl + deviceConfigPath + paramsUrl)
                .params(paramsMap)
                .headers(headMap)

                .execute(new StringCallback((data, code) -> {

                    if (dataIsNull(data)) {
                        callback.onFailed(0, "Return data exception");
                        return;
                    }

                    Logger.i(TAG, "fenrofenIot--getDeviceAllConfigPost" + "--URL:" + data.getUrl());
                    Logger.i(TAG, "fenrofenIot--getDeviceAllConfigPost" + "--data:" + data.getResult());
                    if (data.getJsonResult().has("errid")) {
                        if (data.getJsonResult().optInt("errid") == 401 && data.getJsonResult().optString("reason", "").equals("Timeout")) {
                            FenrofenUser.getInstance().getIotInfoV2(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    getDeviceAllConfigPost(sn, isFromServer, callback);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callback.onFailed(data.getResultCode(), data.getErrorMessage());
                                }
                            }, 1);
                        } else {
                            callback.onFailed(data.getResultCode(), data.getErrorMessage());
                        }
                    } else {
                        callback.onSuccess(JsonUtil.getDeviceParamsIot(data.getJsonResult().optBaseJSONObject("iot")));
                    }

                }));
    }

    /**
     * Reads the listed parameters for the main device, with ec_isn 0.
     */
    public void getDeviceConfig(String sn, List<String> paramsList, boolean isFromServer, IStringResultCallback callback) {
        getDeviceConfig(sn, paramsList, isFromServer, 0, callback);
    }

    /**
     * Reads only the parameters named in paramsList for channel ec_isn. It returns the response's
     * iot object as a JSON string instead of a parsed bean. Failures go to the callback's onError.
     */
    public void getDeviceConfig(String sn, List<String> paramsList, boolean isFromServer, int ec_isn, IStringResultCallback callback) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("accessid", getAccessId());
        paramsMap.put("expires", SdkUtils.getTimeOut());
        paramsMap.put("signature", SdkUtils.getSignature(deviceConfigPath, "get", getAccessKey()));
        paramsMap.put("action", "get");
        paramsMap.put("deviceid", SdkUtils.formatSn(sn));
        if(isFromServer) paramsMap.put("target", "server");

        String paramsJson = SdkUtils.getParamsJson(paramsList, ec_isn);
        Logger.i(TAG, "fenrofenIot--getDeviceConfig" + "--paramsJson:" + paramsJson);

        paramsMap.put("params", BaseUtils.encode(paramsJson.getBytes()));

        OkGo.<ResponseData>get(baseUrl + deviceConfigPath)
                .params(paramsMap)
                .execute(new StringCallback((data, code) -> {

                    if (dataIsNull(data)) {
                        callback.onError(0, "Return data exception");
                        return;
                    }

                    Logger.i(TAG, "fenrofenIot--getDeviceConfig" + "--URL:" + data.getUrl());
                    Logger.i(TAG, "fenrofenIot--getDeviceConfig" + "--data:" + data.getResult());
                    if (data.getJsonResult().has("errid")) {
                        if (data.getJsonResult().optInt("errid") == 401 && data.getJsonResult().optString("reason", "").equals("Timeout")) {
                            FenrofenUser.getInstance().getIotInfoV2(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    getDeviceConfig(sn, paramsList, isFromServer, ec_isn, callback);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callback.onError(data.getResultCode(), data.getErrorMessage());
                                }
                            }, 1);
                        } else {
                            callback.onError(data.getResultCode(), data.getErrorMessage());
                        }
                    } else {
                        callback.onSuccess(data.getJsonResult().optBaseJSONObject("iot").toString());
                    }
                }));
    }

    /**
     * Picks isToServer and ec_isn itself and then calls the five-argument form. change becomes the
     * isToServer flag there, so a true value adds target=server to the request.
     */
    public void setDeviceConfig(String sn, BaseJSONObject paramsList, IStringResultCallback callback) {
        // change ends up false only when every key lies in 800..899 and is not 825
        boolean change = true;
        try {
            Iterator<String> keyIterator = paramsList.keys();
            while (keyIterator.hasNext()) {
                // Keys are parsed as integers. Worked cases: {"801","850"} leaves change false;
                // {"801","825"} stops at 825 with true; {"100"} is true at once; an empty object
                // never enters the loop and keeps the initial true. A non-numeric key throws, the
                // catch only logs it, and change keeps whatever value it had at that point, which
                // depends on key order.
                int key = Integer.parseInt(keyIterator.next());
                if (key < 800 || key >= 900 || key == 825) {
                    change = true;
                    break;
                }
                change = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The current camera held by FenrofenUser decides the rest. An NVR or base device forces
        // change to false whatever the keys were, and an NVR or base channel supplies its channel
        // id as ec_isn. Neither test compares the camera's serial with sn.
        CameraInfo cameraInfo = FenrofenUser.getInstance().getCameraInfo();
        boolean isNVR = FenrofenDeviceUtil.isNvrOrBase(cameraInfo);
        if(isNVR) change = false;

        boolean isNVRChannel = FenrofenDeviceUtil.isNvrOrBaseChannel(cameraInfo);
        if(isNVRChannel) {
            setDeviceConfig(sn, paramsList, change, cameraInfo.getNvrChannelId(), callback);
            return;
        }
        setDeviceConfig(sn, paramsList, change, 0, callback);
    }

    /**
     * Always writes with target left out, whatever the keys are.
     */
    public void setDeviceConfig(String sn, BaseJSONObject paramsList, int ec_isn, IStringResultCallback callback) {
        setDeviceConfig(sn, paramsList, false, ec_isn, callback);
    }

    /**
     * Writes the given values. SdkUtils.setParamsJson combines paramsList with ec_isn, the result
     * is encoded into params, and the signature uses the action "set". It is sent as a GET, like
     * the reads.
     */
    public void setDeviceConfig(String sn, BaseJSONObject paramsList, boolean isToServer, int ec_isn, IStringResultCallback callback) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("accessid", getAccessId());
        paramsMap.put("expires", SdkUtils.getTimeOut());
        paramsMap.put("signature", SdkUtils.getSignature(deviceConfigPath, "set", getAccessKey()));
        paramsMap.put("action", "set");
        paramsMap.put("deviceid", SdkUtils.formatSn(sn));
        if(isToServer) paramsMap.put("target", "server");

        String paramsJson = SdkUtils.setParamsJson(paramsList, ec_isn);
        Logger.i(TAG, "fenrofenIot--setDeviceConfig" + "--paramsJson:" + paramsJson);

        paramsMap.put("params", BaseUtils.encode(paramsJson.getBytes()));

        OkGo.<ResponseData>get(baseUrl + deviceConfigPath)
                .params(paramsMap)
                .execute(new StringCallback((data, code) -> {

                    if (dataIsNull(data)) {
                        callback.onError(0, "Return data exception");
                        return;
                    }

                    Logger.i(TAG, "fenrofenIot--setDeviceConfig" + "--URL:" + data.getUrl());
                    Logger.i(TAG, "fenrofenIot--setDeviceConfig" + "--data:" + data.getResult());
                    if (data.getJsonResult().has("errid")) {
                        if (data.getJsonResult().optInt("errid") == 401 && data.getJsonResult().optString("reason", "").equals("Timeout")) {
                            FenrofenUser.getInstance().getIotInfoV2(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    setDeviceConfig(sn, paramsList, isToServer, ec_isn, callback);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callback.onError(data.getResultCode(), data.getErrorMessage());
                                }
                            }, 1);
                        } else {
                            callback.onError(data.getResultCode(), data.getErrorMessage());
                        }
                    } else {
                        // The callback receives the raw response body first. dealWake runs
                        // afterwards and may send a wake request; its outcome does not change the
                        // reported result.
                        callback.onSuccess(data.getResult());
                        dealWake(sn);
                    }
                }));
    }

    /**
     * POST with a JSON body. SdkUtils.setParamsJsonDp turns paramsJson into the body string, and
     * both the Authorization header (via getPostAuthorization) and the Content-MD5 header are
     * derived from that exact string. Any change to the body must therefore be made before either
     * header is computed.
     */
    public void getDeviceHistory(BaseJSONObject paramsJson, IBaseModelCallback<BatteryManagerInfoBean> callback) {
        HttpParams bodyParams = new HttpParams();
        bodyParams.put("name", "dps");
        bodyParams.put("dps", paramsJson.toString());

        String paramsJsonStr = SdkUtils.setParamsJsonDp(paramsJson);
        Logger.i(TAG, "fenrofenIot--getDeviceHistory" + "--paramsJson:" + paramsJsonStr);

        Map<String, String> headMap = new HashMap<>();
        headMap.put("Authorization", SdkUtils.getPostAuthorization(paramsJsonStr, getAccessId(), deviceHistoryPath, "query", getAccessKey()));
        headMap.put("Date", SdkUtils.getGmtTime());
        headMap.put("Content-Type", "application/json");
        headMap.put("Content-MD5", Md5.getInstance().encrypt(paramsJsonStr));

        // Only the action travels in the URL; the access id and signature are folded into the
        // Authorization header instead of query parameters.
        String paramsUrl = "?action=query";

        OkGo.<ResponseData>post(baseUrl + deviceHistoryPath + paramsUrl)
                .upJson(paramsJsonStr)
                .headers(headMap)
                .execute(new StringCallback((data, code) -> {

                    if (dataIsNull(data)) {
                        callback.onFailed(0, "Return data exception");
                        return;
                    }

                    Logger.i(TAG, "fenrofenIot--getDeviceHistory" + "--URL:" + data.getUrl());
                    Logger.i(TAG, "fenrofenIot--getDeviceHistory" + "--data:" + data.getResult());

                    if (data.getJsonResult().has("errid")) {
                        if (data.getJsonResult().optInt("errid") == 401 && data.getJsonResult().optString("reason", "").equals("Timeout")) {
                            FenrofenUser.getInstance().getIotInfoV2(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    getDeviceHistory(paramsJson, callback);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callback.onFailed(data.getResultCode(), data.getErrorMessage());
                                }
                            }, 1);
                        } else {
                            callback.onFailed(data.getResultCode(), data.getErrorMessage());
                        }
                    } else {
                        // A response without errid must still have name equal to "dps". Its dps
                        // object is then mapped by Gson into BatteryManagerInfoBean; any other
                        // name is reported as a failure with the response's result code and
                        // message.
                        if (data.getJsonResult().optString("name").equals("dps")) {
                            callback.onSuccess(GsonUtil.fromJson(data.getJsonResult().optBaseJSONObject("dps").toString(), BatteryManagerInfoBean.class));
                        } else {
                            callback.onFailed(data.getResultCode(), data.getErrorMessage());
                        }
                    }
                }));
    }

    /**
     * Sends a wake request only when needWake returns true. No callback is involved, so the caller
     * of setDeviceConfig never learns its result.
     */
    private void dealWake(String sn) {
        if (needWake(sn)) {
            wakeDevice(sn);
        }
    }

    public boolean needWake(String sn) {
        CameraInfo cameraInfo = FenrofenUser.getInstance().getCameraInfo();
        // Only the camera currently held by FenrofenUser can need waking. Its serial must equal sn,
        // and it must be a low-power device; any other sn returns false without looking at the
        // status map.
        if (cameraInfo != null && sn.equals(cameraInfo.getSnNum()) && FenrofenDeviceUtil.isLowPowerDevice(cameraInfo)) {
            String deviceId = SdkUtils.formatSn(sn);
            // FenrofenIotController supplies a map from formatted device id to an Integer status.
            // Any value other than 1 means a wake is needed: status 0 or 2 returns true, while
            // status 1, a null value or a missing key returns false.
            Map datas = FenrofenIotController.getInstance().queryDeviceStatus();
            Logger.i(TAG, "fenrofenIot--dealWake--status:" + datas.get(deviceId));
            if (datas != null && datas.containsKey(deviceId)) {
                // The cast expects Integer values in the map; any other type would throw
                // ClassCastException here.
                Integer needWake = (Integer) datas.get(deviceId);
                if (needWake != null && needWake != 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the awaken request with action set and a session id. It takes no callback, so the
     * outcome is only logged, and errors other than the timeout case are not reported anywhere.
     */
    public void wakeDevice(String sn) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("accessid", getAccessId());
        paramsMap.put("expires", SdkUtils.getTimeOut());
        paramsMap.put("signature", SdkUtils.getSignature(deviceWakePath, "set", getAccessKey()));
        paramsMap.put("action", "set");
        paramsMap.put("deviceid", SdkUtils.formatSn(sn));
        // sid is cut to at most 30 characters
        String sid = SdkUtils.formatSn(sn) + System.currentTimeMillis();
        // Example: a 20-character formatted serial plus a 13-digit millisecond timestamp gives 33
        // characters, so the last 3 timestamp digits are dropped. A shorter serial keeps the whole
        // timestamp.
        if(sid.length() > 30) {
            sid = sid.substring(0, 30);
        }
        paramsMap.put("sid", sid);

        OkGo.<ResponseData>get(baseUrl + deviceWakePath)
                .params(paramsMap)
                .execute(new StringCallback((data, code) -> {
                    if (dataIsNull(data)) {
                        return;
                    }
                    Logger.i(TAG, "fenrofenIot--wakeDevice" + "--URL:" + data.getUrl());
                    Logger.i(TAG, "fenrofenIot--wakeDevice" + "--data:" + data.getResult());
                    if (data.getJsonResult().has("errid")) {
                        // A successful refresh reruns wakeDevice, which builds a new sid from the
                        // current time. A failed refresh does nothing.
                        if (data.getJsonResult().optInt("errid") == 401 && data.getJsonResult().optString("reason", "").equals("Timeout")) {
                            FenrofenUser.getInstance().getIotInfoV2(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    wakeDevice(sn);
                                }

                                @Override
                                public void onError(int code, String error) {

                                }
                            }, 1);
                        }
                    }
                }));
    }


    /**
     * Copies every map entry into a BaseJSONObject as it is. A null or empty map gives an empty
     * object, which is still sent.
     */
    public void setUserConfig(String userId, Map<String, Object> paramsList, ISetUserConfigCallback callback) {
        BaseJSONObject json = new BaseJSONObject();
        if (paramsList != null && paramsList.keySet().size() > 0) {
            Iterator it = paramsList.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                json.put(key, paramsList.get(key));
            }
        }
        setUserConfig(userId, json, callback);
    }

    /**
     * A string that fails to parse is only logged, and null is then passed on to the
     * BaseJSONObject form.
     */
    public void setUserConfig(String userId, String jsonStr, ISetUserConfigCallback callback) {
        BaseJSONObject json=null;
        try {
            json = new BaseJSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setUserConfig(userId, json, callback);
    }

    /**
     * Returns early when no IoT info can be obtained (getFenrofenIotInfo may run init here) or the
     * access key is empty. In that case the callback is not invoked, whereas getUserConfig reports
     * the same case through onFailed(-1, ...).
     */
    public void setUserConfig(String userId, BaseJSONObject paramsList, ISetUserConfigCallback callback) {
        if (getFenrofenIotInfo() == null || TextUtils.isEmpty(getAccessKey())) {
            return;
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("accessid", getAccessId());
        paramsMap.put("expires", SdkUtils.getTimeOut());
        paramsMap.put("signature", SdkUtils.getSignature(userConfigPath, "sync", getAccessKey()));
        // Action sync identifies the user by clientid, with FenrofenSmartSdk.partnerId as brand.
        // The signature above uses the same action string.
        paramsMap.put("action", "sync");
        paramsMap.put("clientid", userId);
        paramsMap.put("brand", FenrofenSmartSdk.partnerId);

        String paramsJson = SdkUtils.setUserParamsJson(paramsList);
        Logger.i(TAG, "fenrofenIot--setUserConfig" + "--paramsJson:" + paramsJson);

        paramsMap.put("params", BaseUtils.encode(paramsJson.getBytes()));

        OkGo.<ResponseData>get(baseUrl + userConfigPath)
                .params(paramsMap)
                .execute(new StringCallback((data, code) -> {

                    if (dataIsNull(data)) {
                        callback.onFailed(0, "Return data exception");
                        return;
                    }

                    Logger.i(TAG, "fenrofenIot--setUserConfig" + "--URL:" + data.getUrl());
                    Logger.i(TAG, "fenrofenIot--setUserConfig" + "--data:" + data.getResult());
                    if (data.getJsonResult().has("errid")) {
                        if (data.getJsonResult().optInt("errid") == 401 && data.getJsonResult().optString("reason", "").equals("Timeout")) {
                            FenrofenUser.getInstance().getIotInfoV2(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    setUserConfig(userId, paramsList, callback);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callback.onFailed(data.getResultCode(), data.getErrorMessage());
                                }
                            }, 1);
                        } else {
                            callback.onFailed(data.getResultCode(), data.getErrorMessage());
                        }
                    } else {
                        callback.onSuccess();
                    }
                }));
    }

    /**
     * Uses an empty BaseJSONObject as the selection that is handed to SdkUtils.getUserParamsJson.
     */
    public void getUserConfig(String userId, IGetUserConfigCallback callback) {
        getUserConfig(userId, new BaseJSONObject(), callback);
    }

    /**
     * Fails at once with -1 and "data is null" when the IoT info or the access key is missing.
     * Otherwise it sends action get for clientid and brand, and on success returns the response's
     * iot object as a JSON string.
     */
    public void getUserConfig(String userId, BaseJSONObject paramsList, IGetUserConfigCallback callback) {
        if (getFenrofenIotInfo() == null || TextUtils.isEmpty(getAccessKey())) {
            callback.onFailed(-1, "data is null");
            return;
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("accessid", getAccessId());
        paramsMap.put("expires", SdkUtils.getTimeOut());
        paramsMap.put("signature", SdkUtils.getSignature(userConfigPath, "get", getAccessKey()));
        paramsMap.put("action", "get");
        paramsMap.put("clientid", userId);
        paramsMap.put("brand", FenrofenSmartSdk.partnerId);

        String paramsJson = SdkUtils.getUserParamsJson(paramsList);
        Logger.i(TAG, "fenrofenIot--getUserConfig" + "--paramsJson:" + paramsJson);

        paramsMap.put("params", BaseUtils.encode(paramsJson.getBytes()));

        OkGo.<ResponseData>get(baseUrl + userConfigPath)
                .params(paramsMap)
                .execute(new StringCallback((data, code) -> {

                    if (dataIsNull(data)) {
                        callback.onFailed(0, "Return data exception");
                        return;
                    }

                    Logger.i(TAG, "fenrofenIot--getUserConfig" + "--URL:" + data.getUrl());
                    Logger.i(TAG, "fenrofenIot--getUserConfig" + "--data:" + data.getResult());
                    if (data.getJsonResult().has("errid")) {
                        if (data.getJsonResult().optInt("errid") == 401 && data.getJsonResult().optString("reason", "").equals("Timeout")) {
                            FenrofenUser.getInstance().getIotInfoV2(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    getUserConfig(userId, paramsList, callback);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callback.onFailed(data.getResultCode(), data.getErrorMessage());
                                }
                            }, 1);
                        } else {
                            callback.onFailed(data.getResultCode(), data.getErrorMessage());
                        }
                    } else {
                        callback.onSuccess(data.getJsonResult().optBaseJSONObject("iot").toString());
                    }
                }));
    }


    /**
     * Returns the HMAC-SHA1 of value keyed by key, Base64-encoded with NO_WRAP so the result has
     * no line breaks. Both strings are converted to bytes with the platform default charset, and
     * an unknown algorithm or a bad key throws to the caller.
     */
    private static String hmacSha1(String value, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        //生成一个指定 Mac 算法 的 Mac 对象
        String HMAC_SHA1_ALGORITHM = "HmacSHA1";
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);

        //用给定密钥初始化 Mac 对象
        mac.init(signingKey);
        //完成 Mac 操作
        byte[] rawHmac = mac.doFinal(value.getBytes());

        return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
    }


    /**
     * iot/pub
     */
    public void sendMsgToCustomer(String clientid, String brand, CustomerPubMsg customerPubMsg, IBaseModelCallback<String> callback) {
        // Only the first entry of customerPubMsg.params is changed: its content is replaced in
        // place by its BaseUtils.encode form, and then the whole message is serialized and encoded
        // again into params. params must have at least one entry with non-null content, or get(0)
        // or getBytes throws before any request is made. The caller's object still holds the
        // encoded content afterwards.
        HttpParams bodyParams = new HttpParams();
        String content = customerPubMsg.params.get(0).content;
        customerPubMsg.params.get(0).content = BaseUtils.encode(content.getBytes());

        bodyParams.put("action", "pub");
        bodyParams.put("clientid", clientid);
        bodyParams.put("brand", brand);
        bodyParams.put("params", BaseUtils.encode(GsonUtil.toJson(customerPubMsg, true).getBytes()));

        bodyParams.put("accessid", getAccessId());
        bodyParams.put("expires", SdkUtils.getTimeOut());
        bodyParams.put("signature", SdkUtils.getSignature(CUSTOMER_SEND_MSG, "pub", getAccessKey()));

        OkGo.<ResponseData>get(baseUrl + CUSTOMER_SEND_MSG)
                .params(bodyParams)
                .execute(new StringCallback((data, code) -> {

                    if (dataIsNull(data)) {
                        callback.onFailed(0, "Return data exception");
                        return;
                    }

                    Logger.i(TAG, "fenrofenIot--sendMsgToCustomer" + "--URL:" + data.getUrl());
                    Logger.i(TAG, "fenrofenIot--sendMsgToCustomer" + "--data:" + data.getResult());
                    if (data.getJsonResult().has("errid")) {
                        if (data.getJsonResult().optInt("errid") == 401 && data.getJsonResult().optString("reason", "").equals("Timeout")) {
                            FenrofenUser.getInstance().getIotInfoV2(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    // Putting the plain content back before the rerun matters. The
                                    // retry encodes content again, and without this line the
                                    // server would receive it encoded twice.
                                    customerPubMsg.params.get(0).content = content;
                                    sendMsgToCustomer(clientid, brand, customerPubMsg, callback);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callback.onFailed(data.getResultCode(), data.getErrorMessage());
                                }
                            }, 1);
                        } else {
                            callback.onFailed(data.getResultCode(), data.getErrorMessage());
                        }
                    } else {
                        callback.onSuccess("");
                    }
                }));
    }

    /**
     * iot/ack
     */
    public void sendAck(String clientid, String brand, CustomerAckMsg ackMsg, IBaseModelCallback<String> callback) {
        // Same GET shape as the pub request: action, clientid, brand and the encoded Gson form of
        // ackMsg, plus accessid, expires and a signature over CUSTOMER_ACK_CONFIRM with action
        // ack. Success returns an empty string.
        HttpParams bodyParams = new HttpParams();

        bodyParams.put("action", "ack");
        bodyParams.put("clientid", clientid);
        bodyParams.put("brand", brand);
        bodyParams.put("params", BaseUtils.encode(GsonUtil.toJson(ackMsg).getBytes()));

        bodyParams.put("accessid", getAccessId());
        bodyParams.put("expires", SdkUtils.getTimeOut());
        bodyParams.put("signature", SdkUtils.getSignature(CUSTOMER_ACK_CONFIRM, "ack", getAccessKey()));

        OkGo.<ResponseData>get(baseUrl + CUSTOMER_ACK_CONFIRM)
                .params(bodyParams)
                .execute(new StringCallback((data, code) -> {

                    if (dataIsNull(data)) {
                        callback.onFailed(0, "Return data exception");
                        return;
                    }

                    Logger.i(TAG, "fenrofenIot--sendAck" + "--URL:" + data.getUrl());
                    Logger.i(TAG, "fenrofenIot--sendAck" + "--data:" + data.getResult());
                    if (data.getJsonResult().has("errid")) {
                        if (data.getJsonResult().optInt("errid") == 401 && data.getJsonResult().optString("reason", "").equals("Timeout")) {
                            FenrofenUser.getInstance().getIotInfoV2(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    sendAck(clientid, brand, ackMsg, callback);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callback.onFailed(data.getResultCode(), data.getErrorMessage());
                                }
                            }, 1);
                        } else {
                            callback.onFailed(data.getResultCode(), data.getErrorMessage());
                        }
                    } else {
                        callback.onSuccess("");
                    }
                }));
    }

    /**
     * iot/pull
     */
    public void pullMsg(String clientid, String brand, CustomerPullMsg pullMsg, IBaseModelCallback<CustomerPullMsgResponse> callback) {
        // Pulls messages for clientid and brand. The whole response JSON is mapped to
        // CustomerPullMsgResponse, and each message's content is decoded in place before delivery.
        HttpParams bodyParams = new HttpParams();

        bodyParams.put("action", "pull");
        bodyParams.put("clientid", clientid);
        bodyParams.put("brand", brand);
        bodyParams.put("params", BaseUtils.encode(GsonUtil.toJson(pullMsg).getBytes()));

        bodyParams.put("accessid", getAccessId());
        bodyParams.put("expires", SdkUtils.getTimeOut());
        bodyParams.put("signature", SdkUtils.getSignature(CUSTOMER_PULL_MSG, "pull", getAccessKey()));

        OkGo.<ResponseData>get(baseUrl + CUSTOMER_PULL_MSG)
                .params(bodyParams)
                .execute(new StringCallback((data, code) -> {

                    if (dataIsNull(data)) {
                        callback.onFailed(0, "Return data exception");
                        return;
                    }

                    Logger.i(TAG, "fenrofenIot--pullMsg" + "--URL:" + data.getUrl());
                    Logger.i(TAG, "fenrofenIot--pullMsg" + "--data:" + data.getResult());
                    if (data.getJsonResult().has("errid")) {
                        if (data.getJsonResult().optInt("errid") == 401 && data.getJsonResult().optString("reason", "").equals("Timeout")) {
                            FenrofenUser.getInstance().getIotInfoV2(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    pullMsg(clientid, brand, pullMsg, callback);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callback.onFailed(data.getResultCode(), data.getErrorMessage());
                                }
                            }, 1);
                        } else {
                            callback.onFailed(data.getResultCode(), data.getErrorMessage());
                        }
                    } else {
                        CustomerPullMsgResponse response = GsonUtil.fromJson(data.getJsonResult().toString(), CustomerPullMsgResponse.class);
                        // Decoding is done per message as far as possible. Null or empty content
                        // is skipped, and when BaseUtils.decode returns null or zero bytes the
                        // encoded text is kept; otherwise the bytes are read as UTF-8.
                        for (CustomerPullResponse pullResponse : response.params.data) {
                            if (pullResponse.content != null && !pullResponse.content.isEmpty()) {
                                byte[] decoded = BaseUtils.decode(pullResponse.content);
                                if (decoded != null && decoded.length > 0) {
                                    pullResponse.content = new String(decoded, Charset.forName("UTF-8"));
                                }
                            }
                        }
                        callback.onSuccess(response);
                    }
                }));
    }

    /**
     * client/status
     */
    public void getCustomerStatus(String clientid, String brand, IBaseModelCallback<CustomerStatusBean> callback) {
        // No params field is sent; the query carries only action, clientid, brand and the signing
        // fields. The entire response JSON becomes a CustomerStatusBean.
        HttpParams bodyParams = new HttpParams();

        bodyParams.put("action", "query");
        bodyParams.put("clientid", clientid);
        bodyParams.put("brand", brand);

        bodyParams.put("accessid", getAccessId());
        bodyParams.put("expires", SdkUtils.getTimeOut());
        bodyParams.put("signature", SdkUtils.getSignature(CUSTOMER_STATUS_MSG, "query", getAccessKey()));

        OkGo.<ResponseData>get(baseUrl + CUSTOMER_STATUS_MSG)
                .params(bodyParams)
                .execute(new StringCallback((data, code) -> {

                    if (dataIsNull(data)) {
                        callback.onFailed(0, "Return data exception");
                        return;
                    }

                    Logger.i(TAG, "fenrofenIot--getCustomerStatus" + "--URL:" + data.getUrl());
                    Logger.i(TAG, "fenrofenIot--getCustomerStatus" + "--data:" + data.getResult());
                    if (data.getJsonResult().has("errid")) {
                        if (data.getJsonResult().optInt("errid") == 401 && data.getJsonResult().optString("reason", "").equals("Timeout")) {
                            FenrofenUser.getInstance().getIotInfoV2(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    getCustomerStatus(clientid, brand, callback);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callback.onFailed(data.getResultCode(), data.getErrorMessage());
                                }
                            }, 1);
                        } else {
                            callback.onFailed(data.getResultCode(), data.getErrorMessage());
                        }
                    } else {
                        callback.onSuccess(GsonUtil.fromJson(data.getJsonResult().toString(), CustomerStatusBean.class));
                    }
                }));
    }


    /**
     * Uses the same endpoint, action and signature as pullMsg but serializes a
     * CustomerPullMsgDetail. The response maps to CustomerPullMsgDetailResponse, whose params
     * field is the message list itself rather than a wrapper holding data.
     */
    public void pullMsgByIds(String clientid, String brand, CustomerPullMsgDetail pullMsg, IBaseModelCallback<CustomerPullMsgDetailResponse> callback) {
        HttpParams bodyParams = new HttpParams();

        bodyParams.put("action", "pull");
        bodyParams.put("clientid", clientid);
        bodyParams.put("brand", brand);
        bodyParams.put("params", BaseUtils.encode(GsonUtil.toJson(pullMsg).getBytes()));

        bodyParams.put("accessid", getAccessId());
        bodyParams.put("expires", SdkUtils.getTimeOut());
        bodyParams.put("signature", SdkUtils.getSignature(CUSTOMER_PULL_MSG, "pull", getAccessKey()));

        OkGo.<ResponseData>get(baseUrl + CUSTOMER_PULL_MSG)
                .params(bodyParams)
                .execute(new StringCallback((data, code) -> {

                    if (dataIsNull(data)) {
                        callback.onFailed(0, "Return data exception");
                        return;
                    }

                    Logger.i(TAG, "fenrofenIot--pullMsgByIds" + "--URL:" + data.getUrl());
                    Logger.i(TAG, "fenrofenIot--pullMsgByIds" + "--data:" + data.getResult());
                    if (data.getJsonResult().has("errid")) {
                        if (data.getJsonResult().optInt("errid") == 401 && data.getJsonResult().optString("reason", "").equals("Timeout")) {
                            FenrofenUser.getInstance().getIotInfoV2(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    pullMsgByIds(clientid, brand, pullMsg, callback);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callback.onFailed(data.getResultCode(), data.getErrorMessage());
                                }
                            }, 1);
                        } else {
                            callback.onFailed(data.getResultCode(), data.getErrorMessage());
                        }
                    } else {
                        CustomerPullMsgDetailResponse response = GsonUtil.fromJson(data.getJsonResult().toString(), CustomerPullMsgDetailResponse.class);
                        // Same in-place content decoding as in pullMsg, applied to each entry of
                        // the list.
                        for (CustomerPullResponse pullResponse : response.params) {
                            if (pullResponse.content != null && !pullResponse.content.isEmpty()) {
                                byte[] decoded = BaseUtils.decode(pullResponse.content);
                                if (decoded != null && decoded.length > 0) {
                                    pullResponse.content = new String(decoded, Charset.forName("UTF-8"));
                                }
                            }
                        }
                        callback.onSuccess(response);
                    }
                }));
    }

}
