package com.norvidor.ble.fastcon.light.bean;

/**
 * A shown name paired with the value it stands for.
 */
public class NameValueBean<T> {
    public String name;
    public T val;

    public NameValueBean() {
    }

    public NameValueBean(String name, T val) {
        this.name = name;
        this.val = val;
    }
}
