package cn.com.broadlink.bleconfig.bean;

/** Stand-in for the gateway-config SDK: a gateway's report (type, MAC, config state, token, error). */
public class BLEConfigCallbackInfo {
    private final int type;
    private final String mac;
    private final int state;
    private final String token;
    private final int errCode;

    public BLEConfigCallbackInfo(int type, String mac, int state, String token, int errCode) {
        this.type = type;
        this.mac = mac;
        this.state = state;
        this.token = token;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }

    public String getMac() {
        return mac;
    }

    public int getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    public int getErrCode() {
        return errCode;
    }
}
