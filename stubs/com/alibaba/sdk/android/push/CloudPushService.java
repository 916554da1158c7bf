package com.alibaba.sdk.android.push;

import android.content.Context;

/**
 * Stand-in for the cloud push service (the push SDK and its servers can't be had): registration
 * gets no device id from a server, so it always reports failure.
 */
public class CloudPushService {

    public int logLevel;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void register(Context context, CommonCallback callback) {
        callback.onFailed("-1", "push service not available");
    }

    public String getDeviceId() {
        return null;
    }
}
