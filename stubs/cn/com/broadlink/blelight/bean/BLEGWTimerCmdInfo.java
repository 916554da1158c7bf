package cn.com.broadlink.blelight.bean;

/** Stand-in for the BLE mesh SDK: what a gateway timer runs (type 0 device, 1 group, 2 scene; raw Base64 payload). */
public class BLEGWTimerCmdInfo {
    public int type;
    public String raw;
}
