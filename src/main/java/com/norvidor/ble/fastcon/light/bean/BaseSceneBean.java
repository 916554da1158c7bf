package com.norvidor.ble.fastcon.light.bean;

/**
 * A light scene as listed: its id, name and icon (resource ids).
 */
public class BaseSceneBean {
    public int id;
    public int name;
    public int icon;
}
