package com.fenrofen.sdk.callback;

/**
 * Result of writing the user's config.
 */
public interface ISetUserConfigCallback {
    void onSuccess();

    void onFailed(int errorCode, String error);
}
