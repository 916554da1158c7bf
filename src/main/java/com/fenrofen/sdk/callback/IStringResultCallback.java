package com.fenrofen.sdk.callback;

/**
 * Result of a camera cloud request that returns text.
 */
public interface IStringResultCallback {
    void onSuccess(String data);

    void onError(int errorCode, String error);
}
