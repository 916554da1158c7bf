package cn.com.broadlink.blelight.interfaces;

/** Stand-in for the BLE mesh SDK: a device's heartbeat (address, group, version or data). */
public interface OnDevHeartBeatCallback {
    void onCallback(int addr, int groupId, String data);
}
