package cn.com.broadlink.blelight.bean;

import java.util.List;

/** Stand-in for the BLE mesh SDK: a gateway's cycle-scene list. */
public class BLECycleSceneGetResult {
    public int status;
    public String msg;
    public List<BLECycleSceneInfo> list;
}
