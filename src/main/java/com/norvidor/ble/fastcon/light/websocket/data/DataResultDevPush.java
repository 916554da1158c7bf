package com.norvidor.ble.fastcon.light.websocket.data;

import com.alibaba.fastjson.JSON;

/**
 * A "devpush" message from the cloud: the sending device and its payload as JSON text.
 */
public class DataResultDevPush {
    public String did;
    public String data;

    /**
     * The payload read as a DataDevReceive (its did taken from the message when the payload has
     * none); null without a payload.
     */
    public DataDevReceive parseData() {
        if (data == null || data.isEmpty()) {
            return null;
        }
        DataDevReceive receive = JSON.parseObject(data, DataDevReceive.class);
        if (receive != null && receive.did == null) {
            receive.did = did;
        }
        return receive;
    }
}
