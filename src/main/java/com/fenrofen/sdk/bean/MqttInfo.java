/*
 * Serializable holder of the older MQTT link's settings. clone gives a field-by-field copy. Port
 * and keepalive are kept as text, so callers parse them before use.
 */
package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * Settings of the older MQTT link: product key, device name, secret and broker address.
 */
public class MqttInfo implements Serializable, Cloneable {
    private String clientid;
    private String productKey;
    private String deviceName;
    private String iotSecret;
    private String hostname;
    /**
     * Text, not a number; parse it before opening a socket.
     */
    private String tlsport;
    private String keepalive;

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIotSecret() {
        return iotSecret;
    }

    public void setIotSecret(String iotSecret) {
        this.iotSecret = iotSecret;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getTlsport() {
        return tlsport;
    }

    public void setTlsport(String tlsport) {
        this.tlsport = tlsport;
    }

    public String getKeepalive() {
        return keepalive;
    }

    public void setKeepalive(String keepalive) {
        this.keepalive = keepalive;
    }

    /**
     * Object.clone copies each field reference; since every field is an immutable String, setters
     * on the copy never change the original.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable, so it is turned into an
            // unchecked error instead of a checked exception.
            throw new AssertionError(e);
        }
    }
}
