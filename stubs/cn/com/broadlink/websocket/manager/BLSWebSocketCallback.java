package cn.com.broadlink.websocket.manager;

import cn.com.broadlink.websocket.bean.ResultWssBase;

/** Stand-in for the web-socket SDK: what a relay link reports. */
public interface BLSWebSocketCallback {
    /** The link opened (status 0) or failed (status -1, msg the cause). */
    void onInit(ResultWssBase result);

    void onReceive(ResultWssBase result);

    void onClose(int code, String reason, boolean remote);
}
