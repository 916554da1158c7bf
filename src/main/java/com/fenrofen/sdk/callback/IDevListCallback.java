package com.fenrofen.sdk.callback;

import com.fenrofen.sdk.bean.FenrofenDevice;

/**
 * Result of loading the user's camera list.
 */
public interface IDevListCallback {
    void onSuccess(FenrofenDevice fenrofenDevice);

    void onError(int errorCode, String error);
}
