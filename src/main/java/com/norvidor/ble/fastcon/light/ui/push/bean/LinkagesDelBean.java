package com.norvidor.ble.fastcon.light.ui.push.bean;

/**
 * Names a push rule to delete.
 */
public class LinkagesDelBean {
    public String ruleid;

    public LinkagesDelBean() {
    }

    public LinkagesDelBean(String ruleid) {
        this.ruleid = ruleid;
    }
}
