package cn.com.broadlink.blelight.interfaces;

/** Stand-in for the BLE mesh SDK: a device's answer to a state query. */
public interface OnDevStateCallback {
    void onCallback(int ucastSn, int devState, byte[] data);
}
