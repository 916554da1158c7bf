/*
 * Adds an int field w, defaulting to 0, alongside the color inherited from BaseCircleBean.
 */
package com.norvidor.ble.fastcon.light.bean;

public class ClassicCwBean extends BaseCircleBean {

    public int w = 0;

    public ClassicCwBean() {

    }

    public ClassicCwBean(int w, int color) {
        this.w = w;
        this.color = color;
    }

}
