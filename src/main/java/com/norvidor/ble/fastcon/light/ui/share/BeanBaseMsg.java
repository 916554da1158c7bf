package com.norvidor.ble.fastcon.light.ui.share;

/**
 * A received LAN message: its type and the payload after the 12-byte header.
 */
public class BeanBaseMsg {
    public int msgType;
    public byte[] payload;
}
