/*
 * Reacts to connectivity changes and to the screen turning on. When a network is connected and a
 * user is logged in, it asks FenrofenUser to connect its MQTT server. It also restarts the IoT
 * controller's link if the controller reports itself down.
 */
package com.fenrofen.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenrofen.sdk.FenrofenIotController;
import com.fenrofen.sdk.FenrofenUser;

/**
 * Brings the cloud links back when the network returns or the screen is turned on.
 */
public class FenrofenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            // With no active network or no logged-in user, nothing is reconnected, and a later
            // broadcast gets another chance.
            if (network != null && network.isConnected() && FenrofenUser.getInstance().getUserInfo() != null) {
                FenrofenUser.getInstance().connectMqttServer(context);
                if (!FenrofenIotController.isConnected) {
                    FenrofenIotController.getInstance().reconnect();
                }
            }
        }
    }
}
