package com.alibaba.sdk.android.push;

/**
 * Stand-in for the push service's callback (the push SDK is not served).
 */
public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
