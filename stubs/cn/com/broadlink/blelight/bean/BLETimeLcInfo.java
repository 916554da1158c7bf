package cn.com.broadlink.blelight.bean;

import java.util.Calendar;

/** Stand-in for the BLE mesh SDK: the phone's local time sent with a schedule, and its on/off flag. */
public class BLETimeLcInfo {
    public int hour;
    public int min;
    public int sec;
    public int week;
    public int res;

    /** Takes the current local time. */
    public void init() {
        Calendar now = Calendar.getInstance();
        hour = now.get(Calendar.HOUR_OF_DAY);
        min = now.get(Calendar.MINUTE);
        sec = now.get(Calendar.SECOND);
        week = now.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
