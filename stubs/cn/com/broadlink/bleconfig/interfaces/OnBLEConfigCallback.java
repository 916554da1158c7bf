package cn.com.broadlink.bleconfig.interfaces;

import cn.com.broadlink.bleconfig.bean.BLEConfigCallbackInfo;

/** Stand-in for the gateway-config SDK: reports of gateways being configured. */
public interface OnBLEConfigCallback {
    void onConfigResult(BLEConfigCallbackInfo info);

    void onTimeout();

    void onStopped();
}
