package cn.com.broadlink.websocket.bean;

import java.util.List;

/** Stand-in for the web-socket SDK: the relay addresses (host:port) and path the service hands out. */
public class ResultWssUrl {
    public int status;
    public String msg;
    public List<String> addrs;
    public String path;

    public boolean isUrlAvailable() {
        return status == 0 && addrs != null && !addrs.isEmpty();
    }

    public String getFullUrl(int index) {
        String addr = addrs.get(index);
        // An address handed out with its scheme (e.g. "ws://host:port") is kept as given.
        return (addr.contains("://") ? "" : "wss://") + addr + (path == null ? "" : path);
    }
}
