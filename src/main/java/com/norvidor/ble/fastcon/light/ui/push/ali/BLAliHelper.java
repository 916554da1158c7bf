/*
 * Sets up the Alibaba Cloud push channel in two calls. init prepares PushServiceFactory with a
 * Context, and initCloudChannelLater takes the cloud push service from that factory and registers
 * it. On success, the service's device id is stored in BLPushHelper as the Ali token; on failure,
 * only the error code and message are logged.
 */
package com.norvidor.ble.fastcon.light.ui.push.ali;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

public class BLAliHelper {

    private static final String TAG = "PushHelperAli";

    static public void init(Context context) {
        //初始化推送通道
        PushServiceFactory.init(context);
    }

    public static void initCloudChannelLater(Context context) {
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // The level value is passed straight to the SDK.
        pushService.setLogLevel(2);

        // 注册推送服务，每次调用register方法都会回调该接口
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // The token comes from the service's device id, not from the response string
                // passed to the callback.
                String deviceId = pushService.getDeviceId();
                ELogUtils.d(TAG, "init cloudchannel success, deviceId: " + deviceId);
                // BLPushHelper keeps this id for later push requests. A registration that fails
                // leaves whatever token was stored before.
                BLPushHelper.getInstance().setAliToken(deviceId);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                ELogUtils.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }
}
