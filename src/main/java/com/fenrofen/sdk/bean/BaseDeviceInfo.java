/*
 * Serializable holder of a camera's identity and firmware values, with only getters and setters
 * and no checks. Unset int fields read 0, except spp.
 */
package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * Identity and firmware facts every camera record carries: ids, serial, name, owner, type and
 * the version numbers that tell which protocol and power mode it has.
 */
public class BaseDeviceInfo implements Serializable {
    /**
     * Held as text here, while DeviceMessageStatus keeps deviceID as a long.
     */
    private String deviceID;
    private String deviceUUID;
    private String snNum;
    private String deviceName;
    private String userAccount;
    private int devTypeID;
    private int ver;
    /**
     * Starts at -1 instead of 0, so a record never filled in reads -1 from getSpp.
     */
    private int spp = -1;
    /**
     * pwm, protocolVersion, evt and dnm read 0 until set.
     */
    private int pwm;
    private int protocolVersion;
    private int evt;
    private int dnm;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getSnNum() {
        return snNum;
    }

    public void setSnNum(String snNum) {
        this.snNum = snNum;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public int getDevTypeID() {
        return devTypeID;
    }

    public void setDevTypeID(int devTypeID) {
        this.devTypeID = devTypeID;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public int getSpp() {
        return spp;
    }

    public void setSpp(int spp) {
        this.spp = spp;
    }

    public int getPwm() {
        return pwm;
    }

    public void setPwm(int pwm) {
        this.pwm = pwm;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getEvt() {
        return evt;
    }

    public void setEvt(int evt) {
        this.evt = evt;
    }

    /** Night modes the camera offers: 0 none, 1 day/night, 2 full colour. */
    public int getDnm() {
        return dnm;
    }

    public void setDnm(int dnm) {
        this.dnm = dnm;
    }
}
