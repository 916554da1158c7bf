/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. Each incoming push can produce up
 * to two Handler messages. A data payload becomes message what 0, and a notification payload
 * becomes what 1. Both carry a title string and a msg string in a Bundle. MessageHandler is built
 * in onCreate with no Looper argument, so it binds to the thread that created the service and
 * delivers both kinds to PushMessageHandler there.
 */
package com.norvidor.ble.fastcon.light.ui.push.fcm.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;
import com.norvidor.ble.fastcon.light.ui.push.tools.PushMessageHandler;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class BLFCMPushMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMPush";
    private static final String PARAM_MSG = "msg";
    private static final String PARAM_TITLE = "title";
    private final String PARAM_BODY = "body";

    /**
     * Assigned in onCreate, so onMessageReceived depends on onCreate having run first.
     */
    private Handler  mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new MessageHandler(getApplicationContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ELogUtils.d(TAG, JSON.toJSONString(remoteMessage));

        // Data-payload path: the title, the message id and a body that fastjson parses as a JSON
        // object are read from the key/value map.
        if (remoteMessage.getData().size() > 0) {

            Message msg = mHandler.obtainMessage(0);
            Bundle messageBundle = new Bundle();
            String title = remoteMessage.getData().get(PARAM_TITLE);
            JSONObject body = JSONObject.parseObject(remoteMessage.getData().get(PARAM_BODY));
            String msgId = remoteMessage.getData().get(PARAM_MSG);
            JSONObject object = new JSONObject();
            // Forwarded only when the title or the id is present. The msg string becomes a
            // serialized object with keys msg and data, and parseShowMsg later reads it back as
            // PushMessageInfo.
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(msgId)) {

                object.put(PARAM_MSG, msgId);
                object.put("data", body);

                messageBundle.putString(PARAM_TITLE, title);
                messageBundle.putString(PARAM_MSG, object.toJSONString());
                msg.setData(messageBundle);
                mHandler.sendMessage(msg);
            }
        }

        // Checked separately from the data block, so a push that carries both payloads sends two
        // handler messages, one with what 0 and one with what 1.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            Message msg = mHandler.obtainMessage(1);
            Bundle messageBundle = new Bundle();
            messageBundle.putString(PARAM_TITLE, title);
            messageBundle.putString(PARAM_MSG, body);
            msg.setData(messageBundle);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onNewToken(String fcmToken) {
        ELogUtils.d(TAG, "Refreshed token: " + fcmToken);
        BLPushHelper.getInstance().setFcmToken(fcmToken);
    }

    private static class MessageHandler extends Handler {

        Context context;

        MessageHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg !=  null && msg.getData() !=  null) {
                String title = msg.getData().getString(PARAM_TITLE);
                String message = msg.getData().getString(PARAM_MSG);
                // what == 0 marks the data-payload path. When the app is not in the foreground,
                // PushMessageHandler shows a lock-screen page or a notification only when this
                // flag is true.
                PushMessageHandler.getInstance().notification(context, title, message, msg.what == 0);
            }
        }
    }
}
