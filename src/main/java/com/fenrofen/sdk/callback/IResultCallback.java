package com.fenrofen.sdk.callback;

/**
 * Result of a camera cloud request that returns no data.
 */
public interface IResultCallback {
    void onSuccess();

    void onError(int errorCode, String error);
}
