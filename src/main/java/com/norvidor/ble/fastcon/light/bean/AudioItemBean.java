package com.norvidor.ble.fastcon.light.bean;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One volume level: its label, its icon, its pressed icon and the devices set to it.
 */
public class AudioItemBean {
    public String name;
    public int icon;
    public int iconPre;
    public List<DeviceInfo> devList = new ArrayList<>();

    public AudioItemBean(String name, int icon, int iconPre) {
        this.name = name;
        this.icon = icon;
        this.iconPre = iconPre;
    }
}
