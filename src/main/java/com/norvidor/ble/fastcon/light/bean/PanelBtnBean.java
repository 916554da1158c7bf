package com.norvidor.ble.fastcon.light.bean;

/**
 * A panel button: its index, its name and its icon.
 */
public class PanelBtnBean {
    public int index;
    public String btnName;
    public int icon;

    public PanelBtnBean(int index, String btnName, int icon) {
        this.index = index;
        this.btnName = btnName;
        this.icon = icon;
    }
}
