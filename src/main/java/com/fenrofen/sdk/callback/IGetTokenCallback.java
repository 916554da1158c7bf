package com.fenrofen.sdk.callback;

/**
 * Result of asking the cloud for a pairing token, with its validity and type.
 */
public interface IGetTokenCallback {
    void onSuccess(String token, int validTime, int type);

    void onError(int errorCode, String error);
}
