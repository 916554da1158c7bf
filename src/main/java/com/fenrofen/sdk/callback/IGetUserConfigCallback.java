package com.fenrofen.sdk.callback;

/**
 * Result of reading the user's config; data is its JSON text.
 */
public interface IGetUserConfigCallback {
    void onSuccess(String data);

    void onFailed(int errorCode, String error);
}
