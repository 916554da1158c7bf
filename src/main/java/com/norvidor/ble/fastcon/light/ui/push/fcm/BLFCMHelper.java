/*
 * Connects the app to Firebase Cloud Messaging in two steps. init starts Firebase with the given
 * context, and initCloudChannelLater, called after it, fetches this install's token and passes it
 * to BLPushHelper. If no Firebase app exists, the token step logs and returns, so push simply has
 * no token.
 */
package com.norvidor.ble.fastcon.light.ui.push.fcm;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

/**
 * Entry points for the Firebase push channel: init starts Firebase, initCloudChannelLater asks
 * for this device's token and hands it to BLPushHelper.
 */
public class BLFCMHelper {

    private static final String TAG = "PushHelperFcm";

    public static void init(Context context) {
        try {
            // A RuntimeException from Firebase start-up is logged and swallowed, so the app keeps
            // starting.
            FirebaseApp.initializeApp(context);
        } catch (RuntimeException e) {
            ELogUtils.w(TAG, "firebase init failed: " + e.getMessage());
        }
    }

    public static void initCloudChannelLater() {
        // This check must come first: FirebaseInstanceId.getInstance throws when no default
        // Firebase app was initialised.
        if (FirebaseApp.getApps(EAppUtils.getApp()).isEmpty()) {
            ELogUtils.w(TAG, "firebase not configured, no token");
            return;
        }
        // Only success is handled; on failure no token is delivered and nothing here retries.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result) {
                ELogUtils.d(TAG, "fcm token received");
                BLPushHelper.getInstance().setFcmToken(result.getToken());
            }
        });
    }
}
