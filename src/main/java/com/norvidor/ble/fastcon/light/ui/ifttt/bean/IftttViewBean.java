package com.norvidor.ble.fastcon.light.ui.ifttt.bean;

/**
 * A row of the automation settings lists: icon, name, description.
 */
public class IftttViewBean {
    public int iconRes;
    public String name;
    public String desc;

    public IftttViewBean(int iconRes, String name, String desc) {
        this.iconRes = iconRes;
        this.name = name;
        this.desc = desc;
    }
}
