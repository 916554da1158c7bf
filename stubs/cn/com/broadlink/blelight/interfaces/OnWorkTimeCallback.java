package cn.com.broadlink.blelight.interfaces;

import cn.com.broadlink.blelight.bean.BLEWorkTimerAllInfo;

/** Stand-in for the BLE mesh SDK: a device's work-time schedule. */
public interface OnWorkTimeCallback {
    void onCallback(int status, BLEWorkTimerAllInfo info);
}
