package cn.com.broadlink.blelight.interfaces;

/** Stand-in for the BLE mesh SDK: a device's voice-assistant state. */
public interface OnAlexaStateCallback {
    void onCallback(int addr, int state);
}
