package cn.com.broadlink.blelight.bean;

import java.util.Locale;

/** Stand-in for the BLE mesh SDK: one span of a device's work-time schedule. */
public class BLEWorkTimeInfo {
    public int index;
    public int enable;
    public int hourStart;
    public int minStart;
    public int hourEnd;
    public int minEnd;

    /** The span as "HH:mm-HH:mm". */
    public String parseTime() {
        return String.format(Locale.ENGLISH, "%02d:%02d-%02d:%02d", hourStart, minStart, hourEnd, minEnd);
    }
}
