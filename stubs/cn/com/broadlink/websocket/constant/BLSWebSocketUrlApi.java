package cn.com.broadlink.websocket.constant;

/** Stand-in for the web-socket SDK's URLs: the service domain BLSWebSocket.init was given. */
public class BLSWebSocketUrlApi {

    private static volatile String sDomain;

    public static String getDomain() {
        return sDomain;
    }

    /** The system property cloud.url, when set (the clouds' local stand-in), takes the place of the domain. */
    public static void setDomain(String domain) {
        sDomain = System.getProperty("cloud.url", domain);
    }

    /** Where the relay's web-socket address is asked for. */
    public static String relayUrlApi() {
        return sDomain + "/appsync/apprelay/relayurl";
    }
}
