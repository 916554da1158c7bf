package com.fenrofen.sdk.callback;

/**
 * Result of formatting a camera's SD card.
 */
public interface ISDCardFormatCallback {
    void onSuccess();

    void onFailed(int errorCode, String error);
}
