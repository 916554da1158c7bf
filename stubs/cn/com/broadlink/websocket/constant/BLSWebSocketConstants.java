package cn.com.broadlink.websocket.constant;

/** Stand-in for the web-socket SDK's constants. */
public class BLSWebSocketConstants {

    /** What the relay link is for. */
    public enum RELAY_TYPE {
        SHARE
    }
}
