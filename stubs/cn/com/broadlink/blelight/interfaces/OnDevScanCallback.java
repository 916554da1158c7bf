package cn.com.broadlink.blelight.interfaces;

import cn.com.broadlink.blelight.bean.BLEDeviceInfo;

/** Stand-in for the BLE mesh SDK: a device found by a scan. */
public interface OnDevScanCallback {
    void onCallback(BLEDeviceInfo device);
}
