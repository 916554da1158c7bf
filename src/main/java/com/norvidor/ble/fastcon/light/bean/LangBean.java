package com.norvidor.ble.fastcon.light.bean;

/**
 * A language: its id (e.g. "zh-cn") and its shown name.
 */
public class LangBean {
    public String id;
    public String val;

    public LangBean(String id, String val) {
        this.id = id;
        this.val = val;
    }
}
