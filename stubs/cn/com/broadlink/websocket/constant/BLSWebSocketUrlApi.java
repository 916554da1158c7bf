package cn.com.broadlink.websocket.constant;

/** Stand-in for the web-socket SDK's URLs: the service domain BLSWebSocket.init was given. */
public class BLSWebSocketUrlApi {

    private static volatile String sDomain;

    public static String getDomain() {
        return sDomain;
    }

    public static void setDomain(String domain) {
        sDomain = domain;
    }

    /** Where the relay's web-socket address is asked for. */
    public static String relayUrlApi() {
        return sDomain + "/appsync/apprelay/relayurl";
    }
}
