package com.norvidor.ble.fastcon.light.ui.share;

/**
 * A device's answer to the LAN find message (JSON).
 */
public class BeanFoundRes {
    public String pid;
    public String name;
    public String mac;
    public String ip;
    public int type;
    public String version;
    public int port;
}
