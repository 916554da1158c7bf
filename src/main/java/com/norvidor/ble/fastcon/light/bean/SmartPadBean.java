/*
 * Plain holder of mac, token and boxed Integer fields, any of which may be null.
 */
package com.norvidor.ble.fastcon.light.bean;

public class SmartPadBean {

    public String  mac;
    public String  f;
    public String  token;
    public Integer cookie;
    public Integer state;
    public Integer devtp;

}
