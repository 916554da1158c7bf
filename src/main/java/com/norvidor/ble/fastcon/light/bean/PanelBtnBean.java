package com.norvidor.ble.fastcon.light.bean;

/**
 * A panel button: its id (index), its name and its icon.
 */
public class PanelBtnBean {
    public int id;
    public String btnName;
    public int icon;

    public PanelBtnBean(int id, String btnName, int icon) {
        this.id = id;
        this.btnName = btnName;
        this.icon = icon;
    }
}
