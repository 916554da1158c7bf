/*
 * Adds a float angle to the inherited color; angle stays at 999 unless the two-argument
 * constructor sets it.
 */
package com.norvidor.ble.fastcon.light.bean;

public class RecentColorBean extends BaseCircleBean {

    public float angle = 999;

    public RecentColorBean() {

    }

    public RecentColorBean(int color) {
        super(color);
    }

    public RecentColorBean(float angle , int color) {
        this.angle = angle;
        this.color = color;
    }

}
