/*
 * Holds what one settings row shows and toggles: the device name, its room name and id, its
 * subscription key and whether notifications are on. All values come through the constructor and
 * stay public and mutable.
 */
package com.norvidor.ble.fastcon.light.ui.push.bean;

/**
 * A device's row on the notification settings screen.
 */
public class SubscribeBean {
    public String name;
    public String subKey;
    public String roomName;
    public int roomId;
    public boolean isEnable;

    public SubscribeBean(String name, String subKey, String roomName, int roomId, boolean isEnable) {
        this.name = name;
        this.subKey = subKey;
        this.roomName = roomName;
        this.roomId = roomId;
        this.isEnable = isEnable;
    }
}
