package com.norvidor.ble.fastcon.light.fenrofen.logic;

import com.fenrofen.sdk.mqtt.MqttMessageCallback;
import com.norvidor.ble.fastcon.light.fenrofen.event.OnCameraLoginEvent;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's handler of camera cloud pushes: logs them, and on a login elsewhere drops the camera
 * login so it is made again.
 */
public class MrMsgHandler implements MqttMessageCallback {
    private static final String TAG = "MrMsgHandler";

    @Override
    public void onMessage(int msgId, String message) {
        ELogUtils.d(TAG, "camera message " + msgId + ": " + message);
    }

    @Override
    public void onOffsiteLogin(String message) {
        ELogUtils.w(TAG, "camera account logged in elsewhere: " + message);
        BLAccountCacheHelper.userInfo().setMrLoginState(false);
        EventBus.getDefault().post(new OnCameraLoginEvent(false));
        MrLoginHelper.getInstance().loginMr();
    }
}
