package com.fenrofen.sdk.callback;

import com.fenrofen.sdk.bean.DeviceParams;

/**
 * Result of reading a camera's settings.
 */
public interface IGetDeviceParamsCallback {
    void onSuccess(DeviceParams deviceParams);

    void onFailed(int errorCode, String error);
}
