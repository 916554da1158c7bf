package com.fenrofen.sdk.callback;

/**
 * Result of writing a camera setting.
 */
public interface ISetDeviceParamsCallback {
    void onSuccess();

    void onFailed(int errorCode, String error);
}
