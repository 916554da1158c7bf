package cn.com.broadlink.blelight.bean;

/** Stand-in for the BLE mesh SDK: a gateway timer (time "ss_mm_HH_dd_MM_week_yyyy", cmd Base64 JSON). */
public class BLEGWTimerInfo {
    public int id;
    public String name;
    public int en;
    public String time;
    public String cmd;
}
