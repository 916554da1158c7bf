package com.norvidor.ble.fastcon.light.ui.push.bean;

/**
 * Template for one rule of a device type; BLPushParamTemp copies its fields into each
 * LinkagesBean.
 */
public class BLPushTempInfo {

    /**
     * A format string with two %s slots, filled with room and device name in an order set by
     * language.
     */
    public String content = "";
    public String title = "";
    public String dev_name;
    public String ikey;
    public int ref_value;
    public int trend_type;

    public BLPushTempInfo() {
    }

}
