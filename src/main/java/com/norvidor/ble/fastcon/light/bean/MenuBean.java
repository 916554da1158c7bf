package com.norvidor.ble.fastcon.light.bean;

/**
 * An entry of the main menu: tag, text and icon resource ids.
 */
public class MenuBean {
    private String tag;
    private int text;
    private int icon;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getText() {
        return text;
    }

    public void setText(int text) {
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
