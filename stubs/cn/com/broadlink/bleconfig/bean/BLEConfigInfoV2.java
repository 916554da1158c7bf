package cn.com.broadlink.bleconfig.bean;

/** Stand-in for the gateway-config SDK: the Wi-Fi, server and family key gateways are given. */
public class BLEConfigInfoV2 {
    private final String ssid;
    private final String pwd;
    private final int hostId;
    private String familyKey;

    public BLEConfigInfoV2(String ssid, String pwd, int hostId) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.hostId = hostId;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public int getHostId() {
        return hostId;
    }

    public String getFamilyKey() {
        return familyKey;
    }

    public void setFamilyKey(String familyKey) {
        this.familyKey = familyKey;
    }
}
