/*
 * Sends requests to a region-specific cloud service to query, add or update, and delete private
 * linkages. Each public method builds a request body and resolves the full URL through getUrl. It
 * then hands off to commonHttpReq, which checks that a push token and an authorization code exist,
 * posts the body as JSON asynchronously, and parses the reply into the requested class. The
 * callback gets the parsed result, or null when a check fails, the request fails or the reply
 * cannot be parsed. The helper is a lazily created singleton and keeps no other state between
 * calls.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.helper;

import android.text.TextUtils;

import cn.com.broadlink.blelight.bean.SimpleCallback;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttInfo;
import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushCommonHeader;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushParamTemp;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushParamTempDel;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushResultTempQuery;
import com.norvidor.ble.fastcon.light.ui.push.bean.FamilyVtBean;
import com.norvidor.ble.fastcon.light.ui.push.bean.LinkagesDelBean;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class BLIftttAPIHelper {

    private static final String URL_LINKAGE_QUERY = "/appfront/v1/vthome/privatelinkage?action=query";
    private static final String URL_LINKAGE_ADD_OR_UPDATE = "/appfront/v1/vthome/privatelinkage?action=add";
    private static final String URL_LINKAGE_DELETE = "/appfront/v1/vthome/privatelinkage?action=del";

    private static final String TAG = "BLIftttAPIHelper";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile BLIftttAPIHelper instance;

    private BLIftttAPIHelper() {

    }

    public static BLIftttAPIHelper getInstance() {
        if (instance == null) {
            synchronized (BLIftttAPIHelper.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new BLIftttAPIHelper();
                }
            }
        }
        return instance;
    }

    public void queryCurFamilyLinkageList(SimpleCallback<BLPushResultTempQuery> callback) {
        ELogUtils.i(TAG, "queryCurFamilyLinkageList");
        // The query sends the object built by the no-argument constructor, with nothing added to
        // it.
        BLPushParamTemp paramTemp = new BLPushParamTemp();
        commonHttpReq(getUrl(URL_LINKAGE_QUERY), paramTemp, callback, BLPushResultTempQuery.class);
    }

    public void addOrUpdateLinkage(IftttInfo iftttInfo, SimpleCallback<BLPushResultTempQuery> callback) {
        ELogUtils.i(TAG, "addOrUpdateLinkage");
        // The app-side rule is converted to the cloud format by BLIftttConvertHelper before it is
        // wrapped; one endpoint serves both adding and updating.
        BLPushParamTemp paramTemp = new BLPushParamTemp(BLIftttConvertHelper.app2Cloud(iftttInfo));
        commonHttpReq(getUrl(URL_LINKAGE_ADD_OR_UPDATE), paramTemp, callback, BLPushResultTempQuery.class);
    }

    public void deleteLinkage(String linkageId, SimpleCallback<BLPushResultTempQuery> callback) {
        ELogUtils.i(TAG, "deleteLinkage");
        String url = getUrl(URL_LINKAGE_DELETE);
        BLPushParamTempDel for_Del = new BLPushParamTempDel();
        // The family part of the delete body comes from the stored gateway did/token pair, and
        // each call adds exactly one linkage id.
        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        for_Del.familyvt = new FamilyVtBean(didTokenBean);
        for_Del.linkages.add(new LinkagesDelBean(linkageId));
        commonHttpReq(url, for_Del, callback, BLPushResultTempQuery.class);
    }

    private <T> void commonHttpReq(String url, Object reqParam, final SimpleCallback<T> callback, final Class<T> resultClass) {
        // Passing a null header makes the full overload build a default header.
        commonHttpReq(null, url, reqParam, callback, resultClass);
    }

    private <T> void commonHttpReq(BLPushCommonHeader header, String url, Object reqParam, final SimpleCallback<T> callback, final Class<T> resultClass) {
        // Without a push token nothing is sent, and the callback gets null at once on the calling
        // thread.
        if (TextUtils.isEmpty(BLPushHelper.getInstance().getPushToken())) {
            ELogUtils.w(TAG, "linkage token is null");
            if (callback != null) {
                callback.onCallback(null);
            }
            return;
        }
        if (header == null) {
            header = new BLPushCommonHeader();
        }

        // The header still has to carry an authorization code, including a freshly built default
        // one; otherwise the request is dropped with a null result.
        if (TextUtils.isEmpty(header.authorizationCode)) {
            ELogUtils.w(TAG, "linkage authCode is null");
            if (callback != null) {
                callback.onCallback(null);
            }
            return;
        }

        try {
            EOkHttpUtils.getInstance().postJsonAsync(url, header,
                    JSON.toJSONString(reqParam), new EOkHttpUtils.HttpCallback() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            if (callback != null) {
                                T t = null;
                                try {
                                    // A body that cannot be parsed leaves t null, so callers get
                                    // null instead of an exception.
                                    t = JSON.parseObject(response.body().string(), resultClass);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Exceptions thrown by the callback are caught and printed so they
                                // do not escape into the HTTP callback.
                                try {
                                    callback.onCallback(t);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            // A network failure also reports null, the same as a missing token or
                            // an unparsable reply, so the result alone does not tell these cases
                            // apart.
                            ELogUtils.w(TAG, "commonHttpReq fail: " + e.toString());
                            if (callback != null) {
                                callback.onCallback(null);
                            }
                        }
                    });
        } catch (Exception e) {
            // Errors thrown while starting the request, including during JSON serialization of the
            // body, also end in a null callback.
            e.printStackTrace();
            if (callback != null) {
                callback.onCallback(null);
            }
        }
    }

    private String getUrl(String url) {
        return String.format("https://app-service-%s%s", StorageHelper.readRegion(), url);
    }
}
