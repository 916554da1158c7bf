package com.fenrofen.sdk.callback;

import com.fenrofen.sdk.bean.SDCardInfo;

/**
 * Result of reading a camera's SD card state.
 */
public interface ISDCardInfoCallback {
    void onSuccess(SDCardInfo sdCardInfo);

    void onFailed(int errorCode, String error);
}
