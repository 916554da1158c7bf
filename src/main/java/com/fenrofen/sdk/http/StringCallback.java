package com.fenrofen.sdk.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands the reply of a request to a listener on the main thread. A request that fails before any
 * reply gives the listener null data and code -1.
 */
public class StringCallback {

    /** Receives the reply (null when none came) and the HTTP status. */
    public interface OnResponse {
        void onResponse(ResponseData data, int code);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final OnResponse mListener;

    public StringCallback(OnResponse listener) {
        mListener = listener;
    }

    public void deliver(ResponseData data, int code) {
        MAIN.post(() -> mListener.onResponse(data, code));
    }
}
