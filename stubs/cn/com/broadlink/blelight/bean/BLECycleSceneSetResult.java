package cn.com.broadlink.blelight.bean;

/** Stand-in for the BLE mesh SDK: a gateway's answer to a cycle-scene change or run. */
public class BLECycleSceneSetResult {
    public int status;
    public String msg;
}
