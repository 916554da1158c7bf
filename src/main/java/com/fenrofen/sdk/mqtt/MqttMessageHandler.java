/*
 * Receives each raw MQTT message string as an IMessageCallback, reads its msgid, and passes the
 * text to the registered MqttMessageCallback on the main thread. A msgid of 104 also sets the
 * SDK-wide isOffsiteLogin flag and is sent to onOffsiteLogin. Every other id goes to onMessage.
 */
package com.fenrofen.sdk.mqtt;

import android.os.Handler;
import android.os.Looper;

import com.fenrofen.sdk.FenrofenSmartSdk;
import com.fenrofen.sdk.callback.IMessageCallback;
import com.fenrofen.sdk.json.BaseJSONObject;
import com.fenrofen.sdk.utils.Logger;

import org.json.JSONException;

/**
 * Reads the msgid of each MQTT push and hands it to the app's callback on the main thread.
 */
public class MqttMessageHandler implements IMessageCallback {
    private static final String TAG = "MqttMessageHandler";
    private static final int MSG_OFFSITE_LOGIN = 104;
    private static volatile MqttMessageHandler sInstance;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private MqttMessageCallback mCallback;

    public static MqttMessageHandler getInstance() {
        if (sInstance == null) {
            synchronized (MqttMessageHandler.class) {
                if (sInstance == null) {
                    sInstance = new MqttMessageHandler();
                }
            }
        }
        return sInstance;
    }

    public void setMqttMessageCallback(MqttMessageCallback callback) {
        mCallback = callback;
    }

    @Override
    public void messageArrived(String message) {
        int msgId;
        try {
            // A message with no msgid, or with a msgid that is not a number, gets -1 and still
            // goes to onMessage. Text that is not a JSON object is logged and dropped.
            msgId = new BaseJSONObject(message).optInt("msgid", -1);
        } catch (JSONException e) {
            Logger.w(TAG, "not JSON: " + message);
            return;
        }
        if (msgId == MSG_OFFSITE_LOGIN) {
            // The flag is set even when no callback is registered, so the SDK still records the
            // offsite login.
            FenrofenSmartSdk.isOffsiteLogin = true;
        }
        // Read once into a local so the posted task uses the callback seen here, even if
        // setMqttMessageCallback changes it before the post runs.
        MqttMessageCallback callback = mCallback;
        if (callback == null) {
            return;
        }
        if (msgId == MSG_OFFSITE_LOGIN) {
            mMain.post(() -> callback.onOffsiteLogin(message));
        } else {
            mMain.post(() -> callback.onMessage(msgId, message));
        }
    }
}
