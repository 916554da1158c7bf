package cn.com.broadlink.blelight.bean;

import java.util.List;

/** Stand-in for the BLE mesh SDK: a gateway's answer to adding, changing or deleting timers. */
public class BLEGWTimerSetResult {
    public int status;
    public String msg;
    public List<Integer> idlist;
}
