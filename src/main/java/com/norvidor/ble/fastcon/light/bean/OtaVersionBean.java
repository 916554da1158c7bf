package com.norvidor.ble.fastcon.light.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Gateway firmware query result: state 0 is success; version is the gateway's, serverversion the
 * newest on the server.
 */
public class OtaVersionBean {
    @JSONField(alternateNames = {"status"})
    public int state;
    @JSONField(alternateNames = {"message"})
    public String msg;
    public String version;
    public ServerVersionBean serverversion;

    public OtaVersionBean() {
    }

    public OtaVersionBean(int state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public static class ServerVersionBean {
        public String version;
        public String url;
    }
}
