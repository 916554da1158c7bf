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
        return "wss://" + addrs.get(index) + (path == null ? "" : path);
    }
}
