/*
 * Serializable holder of one camera's message settings, with only getters and setters and no
 * checks.
 */
package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * Message settings of one camera: identity, owner, name and the events it reports.
 */
public class DeviceMessageStatus implements Serializable {
    private String deviceUUID;
    /**
     * A long here, unlike BaseDeviceInfo's text deviceID, so moving ids between the two needs a
     * numeric parse.
     */
    private long deviceID;
    private String snNum;
    private String userAccount;
    private String deviceName;
    /**
     * Reads 0 until set.
     */
    private int evt;

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public long getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }

    public String getSnNum() {
        return snNum;
    }

    public void setSnNum(String snNum) {
        this.snNum = snNum;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getEvt() {
        return evt;
    }

    public void setEvt(int evt) {
        this.evt = evt;
    }
}
