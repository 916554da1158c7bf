package cn.com.broadlink.blelight.interfaces;

/** Stand-in for the BLE mesh SDK: data a beacon device broadcasts (address and data as hex). */
public interface OnDevUploadCallback {
    void onCallback(String addr, String data);
}
