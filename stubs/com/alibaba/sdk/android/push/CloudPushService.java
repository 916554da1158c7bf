package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the cloud push service (the push SDK and its servers can't be had): registration
 * hands this install a device id, made on the first registration and kept in the app's
 * preferences, and reports success.
 */
public class CloudPushService {

    public int logLevel;
    private String mDeviceId;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void register(Context context, CommonCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("cloud_push_service", Context.MODE_PRIVATE);
        mDeviceId = prefs.getString("device_id", null);
        if (mDeviceId == null) {
            mDeviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", mDeviceId).apply();
        }
        callback.onSuccess("success");
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}
