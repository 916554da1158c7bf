/*
 * Posts device-status notifications for push messages and turns raw push text into
 * PushMessageInfo. showNotification first registers the channel. It then picks a tap target based
 * on isAppaLive for a fixed package name, wraps it in a PendingIntent, and posts the notification
 * under a static counter shared by every call. PushMessageHandler calls parseShowMsg before
 * storing a message and calls showNotification when it needs a system notification.
 */
package com.norvidor.ble.fastcon.light.ui.push.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.push.bean.PushMessageInfo;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

public class NotificationUtils {

    /**
     * These channel settings are read only by createNotificationChannel. Once the system holds a
     * channel with this id, later changes to the importance or vibration values do not alter that
     * channel.
     */
    private static String channelId = "device_notify_channel";
    private static String channelName = "Device Notify";
    private static String channelDescription = "device status changed will show this notification";

    private static int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
    private static boolean channelEnableVibrate = true;
    private static int channelLockScreenVisibility = Notification.VISIBILITY_PRIVATE;

    /**
     * Serves both as the PendingIntent request code and as the notification id. It is a plain
     * static, so it starts again from 0 in a new process.
     */
    private static int messageId = 0;

    public static void showNotification(Context context, String title, String msgID, PushMessageInfo
            msg) {

        // Returns null below API 26. Channel ids are ignored on those versions, so the builder
        // still works.
        String channelID = createNotificationChannel(context);

        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context, channelID);

        Intent notificationIntent;
        // When isAppaLive is false, a tap opens the package's launch activity with only the
        // message id. Otherwise it opens PushMsgHandleActivity in status mode, which marks the
        // pooled message opened without a dialog.
        if (!EAppUtils.isAppaLive(context, "com.norvidor.ble.light")) {
            ELogUtils.d("PushMessageHandler not isAppaLive");
            notificationIntent = context.getPackageManager().getLaunchIntentForPackage("com.norvidor.ble.light");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            notificationIntent.putExtra("INTENT_MESSAGE_ID", msgID);
        } else {
            ELogUtils.d("PushMessageHandler isAppaLive");
            notificationIntent = new Intent(context, PushMsgHandleActivity.class);
            notificationIntent.putExtra("INTENT_MESSAGE_ID", msgID);
            notificationIntent.putExtra("INTENT_TITLE", title);
            notificationIntent.putExtra("INTENT_VALUE", PushMsgHandleActivity.NOTIFY_TYPE_STATUS);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // API 31 and later require a mutability flag, so FLAG_IMMUTABLE is used there. Up to API
        // 30, FLAG_UPDATE_CURRENT is used instead.
        int flag = PendingIntent.FLAG_IMMUTABLE;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The request code matches the notification id, so each notification keeps its own
        // PendingIntent and the message id it was posted with.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, messageId,
                notificationIntent, flag);
        // The content text comes from msg.getMsg(). Callers pass the result of parseShowMsg, which
        // never returns null.
        mNotificationBuilder.setContentTitle(title)
                .setSmallIcon(R.mipmap.icon_app)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_app))
                .setContentText(msg.getMsg())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManagerCompat notificationMgr = NotificationManagerCompat.from(context);
        // Post-increment means the id equals the request code used above, and the next call gets
        // the next value. For example, the first call posts id 0 and the second posts id 1, so an
        // earlier notification is not replaced.
        notificationMgr.notify(messageId++, mNotificationBuilder.build());
    }


    /**
     * 创建通知通道
     *
     * @param context
     */
    private static String createNotificationChannel(Context context) {
        // 兼容8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not make a duplicate, so this can
            // run before every notification.
            final NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);
            channel.setDescription(channelDescription);
            channel.enableVibration(channelEnableVibrate);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            channel.setLockscreenVisibility(channelLockScreenVisibility);
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            return channelId;
        }
        return null;
    }

    /**
     * Parses the JSON into PushMessageInfo. If parsing throws or yields nothing, the raw string
     * becomes the text, so a plain-text body still shows.
     */
    public static PushMessageInfo parseShowMsg(String msg) {

        PushMessageInfo message = null;
        try {
            message = JSON.parseObject(msg, PushMessageInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            message = new PushMessageInfo();
            message.setMsg(msg);
        }
        // Covers the case where fastjson returns null instead of throwing, such as a null or empty
        // input.
        if (message == null) {
            message = new PushMessageInfo();
            message.setMsg(msg);
        }
        return message;
    }
}
