package com.norvidor.ble.fastcon.light.bean;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One volume level: its title, its icon when not chosen (iconNor) and when chosen (icon), and the
 * devices set to it.
 */
public class AudioItemBean {
    public String title;
    public int iconNor;
    public int icon;
    public List<DeviceInfo> devList = new ArrayList<>();

    public AudioItemBean(String title, int iconNor, int icon) {
        this.title = title;
        this.iconNor = iconNor;
        this.icon = icon;
    }
}
