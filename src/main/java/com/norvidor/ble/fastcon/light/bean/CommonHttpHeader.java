package com.norvidor.ble.fastcon.light.bean;

/**
 * Header of the app-service requests: a message id made of the send time.
 */
public class CommonHttpHeader {
    public String messageId = "android_ble_" + System.currentTimeMillis();
}
