package cn.com.broadlink.blelight.bean;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the BLE mesh SDK: a radar light's work-time schedule. */
public class BLEWorkTimerAllInfo {
    public int addr;
    public int addrType;
    public int outBri;
    public BLETimeLcInfo lcTime = new BLETimeLcInfo();
    public List<BLEWorkTimeInfo> schedInfoList = new ArrayList<>();
}
