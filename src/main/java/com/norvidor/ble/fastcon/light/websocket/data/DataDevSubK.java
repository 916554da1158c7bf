package com.norvidor.ble.fastcon.light.websocket.data;

/**
 * A device named in a sub-link ("subk") message.
 */
public class DataDevSubK {
    public String did;
    public String pid;
}
