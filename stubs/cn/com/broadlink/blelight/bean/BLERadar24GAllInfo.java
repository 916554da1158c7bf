package cn.com.broadlink.blelight.bean;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the BLE mesh SDK: a 2.4G radar's work-time schedule. */
public class BLERadar24GAllInfo {
    public int addr;
    public int addrType;
    public int onOff;
    public int outSceneId;
    public List<BLEWorkTimeInfo> schedInfoList = new ArrayList<>();
}
