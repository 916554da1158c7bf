/*
 * Wraps the push service's HTTP endpoints (registration, temporary linkages, device subscriptions
 * and push history) behind one lazily created singleton. Each public method logs, builds an
 * absolute URL from the stored region via getUrl, wraps its arguments in a request bean, and hands
 * off to commonHttpReq. Some beans go in a one-element or per-key list, so those JSON bodies are
 * arrays. commonHttpReq sends nothing unless a push token and an authorization code are present,
 * posts the JSON asynchronously, and parses the reply into the class the caller asked for. Each
 * failure path shown reports through the same callback with null, so callers must treat null as
 * "no result".
 */
package com.norvidor.ble.fastcon.light.ui.push;

import android.text.TextUtils;

import cn.com.broadlink.blelight.bean.SimpleCallback;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushCommonHeader;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushParamHistoryQuery;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushParamSubscribeAddOrDel;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushParamSubscribeQuery;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushParamTemp;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushParamTempDel;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushParamUserReg;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushResultHistoryQuery;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushResultSubscribeQuery;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushResultTempQuery;
import com.norvidor.ble.fastcon.light.ui.push.bean.LinkagesBean;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class BLPushAPIHelper {

    private static final String TAG = "BLPushAPIHelper";

    //注册推送
    private static final String URL_USER_REG                   = "/appfront/v1/vthome/pusher/registerforremotenotify?withflag=true";
    //临时联动
    private static final String URL_TEMP_QUERY                 = "/appfront/v1/vthome/privatelinkage?action=query";
    private static final String URL_TEMP_ADD_OR_UPDATE         = "/appfront/v1/vthome/privatelinkage?action=add";
    private static final String URL_TEMP_DELETE                = "/appfront/v1/vthome/privatelinkage?action=del";
    //设备订阅
    private static final String URL_SUBSCRIBE_QUERY            = "/appfront/v1/vthome/pusher/subkey?action=query";
    private static final String URL_SUBSCRIBE_ADD              = "/appfront/v1/vthome/pusher/subkey?action=add";
    private static final String URL_SUBSCRIBE_DELETE           = "/appfront/v1/vthome/pusher/subkey?action=del";
    //推送历史查询
    private static final String URL_SUBSCRIBE_HISTORY         = "/appfront/v1/vthome/notifypush/query";

    /**
     * Declared volatile so that the unsynchronized read in getInstance sees a fully constructed
     * object published by another thread.
     */
    private volatile static BLPushAPIHelper instance;

    private BLPushAPIHelper() {
    }

    /**
     * Uses double-checked locking. The outer null test skips the lock once the instance exists,
     * and the inner test stops two threads that both saw null from each constructing one.
     */
    public static BLPushAPIHelper getInstance() {
        if (instance == null) {
            synchronized (BLPushAPIHelper.class) {
                if (instance == null) {
                    instance = new BLPushAPIHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Sends a single default registration bean wrapped in a list, so the body is a JSON array
     * holding one object, and the reply is parsed as BaseResult.
     */
    public void regUser(final SimpleCallback<BaseResult> callback) {
        ELogUtils.i(TAG, "regUser");
        String url = getUrl(URL_USER_REG);

        BLPushParamUserReg bean = new BLPushParamUserReg();

        List<BLPushParamUserReg> list = new ArrayList<>();
        list.add(bean);
        commonHttpReq(url, list, callback, BaseResult.class);
    }

    /**
     * Relies on the default header that commonHttpReq builds, unlike the overload below, which
     * takes an explicit header and family data.
     */
    public void queryCurFamilyTempList(final SimpleCallback<BLPushResultTempQuery> callback) {
        ELogUtils.i(TAG, "queryCurFamilyTempList");
        String url = getUrl(URL_TEMP_QUERY);
        BLPushParamTemp bean = new BLPushParamTemp();
        commonHttpReq(url, bean, callback, BLPushResultTempQuery.class);
    }

    /**
     * 查询指定家庭的临时联动
     * @param callback
     */
    public void queryCurFamilyTempList(BLPushCommonHeader header, CloudShareHelper.DidTokenBean familyData, final SimpleCallback<BLPushResultTempQuery> callback) {
        // The caller's header replaces the default, so its authorizationCode must be non-empty or
        // the callback gets null without a request. The bean's second constructor argument is null
        // here.
        ELogUtils.i(TAG, "queryCurFamilyTempList");
        String url = getUrl(URL_TEMP_QUERY);
        BLPushParamTemp bean = new BLPushParamTemp(familyData, null);
        commonHttpReq(header, url, bean, callback, BLPushResultTempQuery.class);
    }

    /**
     * Builds the bean from the device list and parses the reply with the same result class used by
     * the query methods.
     */
    public void addOrUpdateTemp(List<DeviceInfo> deviceInfoList, final SimpleCallback<BLPushResultTempQuery> callback) {
        ELogUtils.i(TAG, "addOrUpdateTemp");
        String url = getUrl(URL_TEMP_ADD_OR_UPDATE);
        BLPushParamTemp bean = new BLPushParamTemp(deviceInfoList);
        commonHttpReq(url, bean, callback, BLPushResultTempQuery.class);
    }

    /**
     * 删除临时联动
     * @param deviceInfoList
     * @param callback
     */
    public void deleteTemp(List<DeviceInfo> deviceInfoList, final SimpleCallback<BLPushResultTempQuery> callback) {
        // Derives what to delete from devices, whereas deleteTempWithLinks takes explicit linkage
        // beans for one family.
        ELogUtils.i(TAG, "deleteTemp");
        String url = getUrl(URL_TEMP_DELETE);
        BLPushParamTempDel bean = new BLPushParamTempDel(deviceInfoList);
        commonHttpReq(url, bean, callback, BLPushResultTempQuery.class);
    }

    /**
     * The log tag reads the same as deleteTemp's. The explicit header and family data make this
     * work for a family other than the default one.
     */
    public void deleteTempWithLinks(BLPushCommonHeader header, CloudShareHelper.DidTokenBean familyData, List<LinkagesBean> deleteTemps, final SimpleCallback<BLPushResultTempQuery> callback) {
        ELogUtils.i(TAG, "deleteTemp");
        String url = getUrl(URL_TEMP_DELETE);
        BLPushParamTempDel bean = new BLPushParamTempDel(familyData, deleteTemps);
        commonHttpReq(header, url, bean, callback, BLPushResultTempQuery.class);
    }

    /**
     * Builds one subscribe entry per key, in list order, and an empty list still sends an empty
     * JSON array. A null list throws NullPointerException in the loop before any request, because
     * this code runs outside commonHttpReq's try block.
     */
    public void addSubscribe(List<String> subKeyList, final SimpleCallback<BaseResult> callback) {
        ELogUtils.i(TAG, "addSubscribe");
        String url = getUrl(URL_SUBSCRIBE_ADD);
        List<BLPushParamSubscribeAddOrDel> subscribeList = new ArrayList<>();
        for (String deviceStatus : subKeyList) {
            BLPushParamSubscribeAddOrDel bean = new BLPushParamSubscribeAddOrDel(deviceStatus);
            subscribeList.add(bean);
        }
        commonHttpReq(url, subscribeList, callback, BaseResult.class);
    }

    /**
     * Delegates to the list overload with a one-element list, so the request body and callback
     * behaviour match addSubscribe(List).
     */
    public void addSubscribe(String subKey, final SimpleCallback<BaseResult> callback) {
        BLPushParamSubscribeAddOrDel bean = new BLPushParamSubscribeAddOrDel(subKey);
        List<String> subKeyList = new ArrayList<>();
        subKeyList.add(subKey);
        addSubscribe(subKeyList, callback);
    }

    /**
     * Removes exactly one key, but the body is still a one-element array like the add requests.
     */
    public void deleteSubscribe(String deviceStatus, final SimpleCallback<BaseResult> callback) {
        ELogUtils.i(TAG, "deleteSubscribe");
        String url = getUrl(URL_SUBSCRIBE_DELETE);

        BLPushParamSubscribeAddOrDel bean = new BLPushParamSubscribeAddOrDel(deviceStatus);

        List<BLPushParamSubscribeAddOrDel> subscribeList = new ArrayList<>();
        subscribeList.add(bean);

        commonHttpReq(url, subscribeList, callback, BaseResult.class);
    }

    public void querySubscribe(final SimpleCallback<BLPushResultSubscribeQuery> callback) {
        ELogUtils.i(TAG, "querySubscribe");
        String url = getUrl(URL_SUBSCRIBE_QUERY);
        BLPushParamSubscribeQuery bean = new BLPushParamSubscribeQuery();
        commonHttpReq(url, bean, callback, BLPushResultSubscribeQuery.class);
    }

    /**
     * sids and num go straight into the bean. The reply is parsed into BLPushResultHistoryQuery.
     */
    public void queryHistory(List<String> sids, int num, final SimpleCallback<BLPushResultHistoryQuery> callback) {
        ELogUtils.i(TAG, "queryHistory");
        String url = getUrl(URL_SUBSCRIBE_HISTORY);
        BLPushParamHistoryQuery bean = new BLPushParamHistoryQuery(sids, num);
        commonHttpReq(url, bean, callback, BLPushResultHistoryQuery.class);
    }

    /**
     * Posts the same request as queryHistory but passes String.class as the target type, so the
     * callback is typed to receive a String instead of a bean.
     */
    public void queryHistoryOrg(List<String> sids, int num, final SimpleCallback<String> callback) {
        ELogUtils.i(TAG, "queryHistory org");
        String url = getUrl(URL_SUBSCRIBE_HISTORY);
        BLPushParamHistoryQuery bean = new BLPushParamHistoryQuery(sids, num);
        commonHttpReq(url, bean, callback, String.class);
    }

    /**
     * Passing a null header makes the main overload build a default BLPushCommonHeader.
     */
    private <T> void commonHttpReq(String url, Object param, final SimpleCallback<T> callback, final Class<T> clazz) {
        commonHttpReq(null, url, param, callback, clazz);
    }

    private <T> void commonHttpReq(BLPushCommonHeader eHeader, String url, Object param, final SimpleCallback<T> callback, final Class<T> clazz) {
        // Without a push token nothing is sent, and the callback gets null at once, on the calling
        // thread.
        if (TextUtils.isEmpty(BLPushHelper.getInstance().getPushToken())) {
            ELogUtils.w(TAG, "push token is null");
            if (callback != null) {
                callback.onCallback(null);
            }
            return;
        }
        // Defaulting happens before the authorization check, so a default header with an empty
        // code also ends in a null callback.
        if (eHeader == null) {
            eHeader = new BLPushCommonHeader();
        }
        if (TextUtils.isEmpty(eHeader.authorizationCode)) {
            ELogUtils.w(TAG, "push authCode is null");
            if (callback != null) {
                callback.onCallback(null);
            }
            return;
        }
        try {
            // The param is serialized with fastjson before sending. Exceptions thrown while
            // building or enqueuing the request are caught by the outer catch.
            EOkHttpUtils.getInstance().postJsonAsync(url, eHeader, JSON.toJSONString(param), new EOkHttpUtils.HttpCallback() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    if (callback != null) {
                        // Stays null if reading or parsing the body fails, so the callback still
                        // runs, with null.
                        T baseResult = null;
                        try {
                            // The reply is parsed without a check of the HTTP status, so any
                            // response body is handed to the parser.
                            String responseStr = response.body().string();
                            baseResult = JSON.parseObject(responseStr, clazz);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A separate try block keeps an exception thrown by the caller's callback
                        // from escaping into the HTTP layer's success handler; it is only printed.
                        try {
                            callback.onCallback((T) baseResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    // Network-level failures are logged and reported as a null result, the same as
                    // the pre-checks.
                    ELogUtils.w(TAG, "commonHttpReq fail: " + e.toString());
                    if (callback != null) {
                        callback.onCallback(null);
                    }
                }
            });
        } catch (Exception e) {
            // Synchronous failures while starting the request also end in a null callback.
            e.printStackTrace();
            if (callback != null) {
                callback.onCallback(null);
            }
        }
    }

    /**
     * Reads the region on every call, so a changed region applies to the next request. The region
     * is appended directly to the fixed host prefix, then the api path, query string included, is
     * added unchanged. For example, region R and URL_TEMP_QUERY give the host prefix ending in R
     * followed by the linkage query path.
     */
    private String getUrl(String api) {
        String region = StorageHelper.readRegion();
        return String.format("https://app-service-%s%s", region, api);
    }
}
