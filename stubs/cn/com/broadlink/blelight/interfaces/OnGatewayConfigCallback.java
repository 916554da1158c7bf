package cn.com.broadlink.blelight.interfaces;

/** Stand-in for the BLE mesh SDK: the outcome of a gateway's Wi-Fi configuration. */
public interface OnGatewayConfigCallback {
    void onConfigResult(int result, String devId, String token);

    void onTimeout();

    void onStopped();
}
