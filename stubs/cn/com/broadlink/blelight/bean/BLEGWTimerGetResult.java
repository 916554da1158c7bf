package cn.com.broadlink.blelight.bean;

import java.util.List;

/** Stand-in for the BLE mesh SDK: a gateway's timer list and its limits (period_limits: timers still free, most timers). */
public class BLEGWTimerGetResult {
    public int status;
    public String msg;
    public List<BLEGWTimerInfo> timerlist;
    public List<Integer> period_limits;
}
