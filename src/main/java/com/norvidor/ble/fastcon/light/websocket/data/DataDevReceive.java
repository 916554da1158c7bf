package com.norvidor.ble.fastcon.light.websocket.data;

/**
 * What a gateway pushed: its did and the BLE packets it heard, as Base64 (each packet led by a
 * length byte).
 */
public class DataDevReceive {
    public String did;
    public String fcble;
}
