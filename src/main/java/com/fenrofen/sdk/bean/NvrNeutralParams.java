/*
 * Carries NVR settings: channel limits, QR code data, model and platform codes, and lists of
 * channels, disks and capability strings. All three lists start empty, so a new instance never
 * returns null from their getters. A setter called with null can still make one null.
 */
package com.fenrofen.sdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NvrNeutralParams implements Serializable {
    private int maxChannelNumber;
    private long onlineTime;
    private String qrCodeToken;
    private String qrCodeKey;
    private String deviceModel;
    private String platformCode;
    private List<NvrNeutralChannel> channels;
    private List<NvrNeutralDisk> disks;
    private List<String> caps;

    /**
     * Starting with empty lists lets callers add items or loop over them without checking for null
     * first.
     */
    public NvrNeutralParams() {
        channels = new ArrayList<>();
        disks = new ArrayList<>();
        caps = new ArrayList<>();
    }

    public int getMaxChannelNumber() {
        return maxChannelNumber;
    }

    public void setMaxChannelNumber(int maxChannelNumber) {
        this.maxChannelNumber = maxChannelNumber;
    }

    public long getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(long onlineTime) {
        this.onlineTime = onlineTime;
    }

    public String getQrCodeToken() {
        return qrCodeToken;
    }

    public void setQrCodeToken(String qrCodeToken) {
        this.qrCodeToken = qrCodeToken;
    }

    public String getQrCodeKey() {
        return qrCodeKey;
    }

    public void setQrCodeKey(String qrCodeKey) {
        this.qrCodeKey = qrCodeKey;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public List<NvrNeutralChannel> getChannels() {
        return channels;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes made by the caller
     * show up here. The disks and caps setters work the same way.
     */
    public void setChannels(List<NvrNeutralChannel> channels) {
        this.channels = channels;
    }

    public List<NvrNeutralDisk> getDisks() {
        return disks;
    }

    public void setDisks(List<NvrNeutralDisk> disks) {
        this.disks = disks;
    }

    public List<String> getCaps() {
        return caps;
    }

    public void setCaps(List<String> caps) {
        this.caps = caps;
    }
}
