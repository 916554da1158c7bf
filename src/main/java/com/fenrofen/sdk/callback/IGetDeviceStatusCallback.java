package com.fenrofen.sdk.callback;

/**
 * Result of reading a camera's online status (1 online).
 */
public interface IGetDeviceStatusCallback {
    void onSuccess(int status);

    void onFailed(int errorCode, String error);
}
