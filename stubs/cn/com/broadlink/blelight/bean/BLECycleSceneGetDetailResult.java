package cn.com.broadlink.blelight.bean;

/** Stand-in for the BLE mesh SDK: one cycle scene of a gateway. */
public class BLECycleSceneGetDetailResult {
    public int status;
    public String msg;
    public BLECycleSceneInfo data;
}
