/*
 * Decides how an incoming push message is presented. notification gives each call a fresh random
 * id, parses the text, and stores the result in PushMessagePool under that id. If EAppUtils
 * reports the app in the foreground, the message opens as a dialog through PushMsgHandleActivity.
 * Otherwise, data-payload pushes go to the lock-screen activity or a system notification, and
 * notification-payload pushes are only stored.
 */
package com.norvidor.ble.fastcon.light.ui.push.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.ui.push.bean.PushMessageInfo;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

import java.util.UUID;

public class PushMessageHandler {

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread never sees a
     * partly constructed instance.
     */
    private static volatile PushMessageHandler    mInstance;

    public static PushMessageHandler getInstance() {
        if (mInstance == null) {
            synchronized (PushMessageHandler.class) {
                if (mInstance == null) {
                    mInstance = new PushMessageHandler();
                }
            }
        }
        return mInstance;
    }

    private PushMessageHandler() {
    }

    public void notification(Context context, String title, String msg, boolean isFcm) {
        // A new UUID on every call, so two identical pushes never share a pool key or an activity
        // extra.
        String msgId = UUID.randomUUID().toString();
        PushMessageInfo message = NotificationUtils.parseShowMsg(msg);
        PushMessagePool.getInstance().putMessage(msgId, message);
        if (EAppUtils.isAppForeground()) {
            ELogUtils.d("PushMessageHandler PushMsgHandleActivity: " + msgId + JSON.toJSONString(message));
            Intent intent = new Intent(context, PushMsgHandleActivity.class);
            intent.putExtra("INTENT_MESSAGE_ID", msgId);
            intent.putExtra("INTENT_TITLE", title);
            intent.putExtra("INTENT_VALUE", PushMsgHandleActivity.NOTIFY_TYPE_DIALOG);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (isFcm) {
            // The lock-screen activity is used only below API 26 while the screen is locked. In
            // every other background case for data pushes, a notification is posted instead.
            if (EAppUtils.isSceenLock() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                ELogUtils.d("PushMessageHandler ScreenLockMsgActivity");
                Intent intent = new Intent(context, ScreenLockMsgActivity.class);
                intent.putExtra("INTENT_MESSAGE_ID", msgId);
                intent.putExtra("INTENT_TITLE", title);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                ELogUtils.d("PushMessageHandler showNotificatnion");
                NotificationUtils.showNotification(context, title, msgId, message);
            }
        }
    }
}
