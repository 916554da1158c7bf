/*
 * Base bean holding a single int color, extended by ClassicCwBean and RecentColorBean.
 */
package com.norvidor.ble.fastcon.light.bean;

public class BaseCircleBean {

    public int color;

    public BaseCircleBean() {

    }

    public BaseCircleBean(int color) {
        this.color = color;
    }

}
