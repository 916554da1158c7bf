package cn.com.broadlink.blelight.helper;

/** Stand-in for the BLE mesh SDK's gateway remote control: the JSON form of a relayed BLE command. */
public class GatewayRemoteCtrlHelper {

    /** LAN message type of a BLE command the gateway relays. */
    public static final int MSG_TYPE_BLE_CMD = 2;

    /** {"directive":{"payload":{"data":"<Base64 of LAN header + command>"}}} */
    public static class Payload {
        public Directive directive;
    }

    public static class Directive {
        public Data payload;
    }

    public static class Data {
        public String data;
    }
}
