package cn.com.broadlink.blelight.bean;

/** Stand-in for the BLE mesh SDK: a mesh device record (groupId is the room the device is in). */
public class BLEDeviceInfo {
    public int addr;
    public String did;
    public String wifiDid;
    public String name;
    public String key;
    public int type;
    public int groupId;
    public long createTime;
    public String mac;
    public String token;
    public String extendInfo;
    public int high;
    public int cnt;
    public String version;
    public int onlineState;
}
