package cn.com.broadlink.blelight.interfaces;

import cn.com.broadlink.blelight.bean.BLERadar24GAllInfo;

/** Stand-in for the BLE mesh SDK: a 2.4G radar's work-time schedule. */
public interface On24gWorkTimeCallback {
    void onCallback(int code, BLERadar24GAllInfo info);
}
