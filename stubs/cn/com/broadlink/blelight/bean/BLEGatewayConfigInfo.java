package cn.com.broadlink.blelight.bean;

/** Stand-in for the BLE mesh SDK: the Wi-Fi and server a gateway is told to join. */
public class BLEGatewayConfigInfo {
    public String ssid;
    public String pwd;
    public int hostId;

    public BLEGatewayConfigInfo(String ssid, String pwd, int hostId) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.hostId = hostId;
    }
}
