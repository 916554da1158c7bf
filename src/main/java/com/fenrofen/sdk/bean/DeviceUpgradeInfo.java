/*
 * Carries upgrade details as a mutable Serializable value: each private field has one getter and
 * one setter that read or replace it without checks, and no method derives one field from another.
 * Strings start null, and numbers and flags start at 0 or false until set.
 */
package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, changing the field list changes the computed one, so copies
 * serialized before such a change no longer deserialize.
 */
public class DeviceUpgradeInfo implements Serializable {
    private String appProtocolVer;
    private boolean forceUpgrade;
    private int upgradeStatus;
    private String newVersion;
    private String upgradeDescription;
    private String upgradeUrl;
    /**
     * cacheTime is a plain long with no unit or clock tied to it here, so whatever reads it must
     * use the unit its writer stored.
     */
    private long cacheTime;
    private String fourGModeUrl;
    private String fourGModeVersion;

    public String getAppProtocolVer() {
        return appProtocolVer;
    }

    public void setAppProtocolVer(String appProtocolVer) {
        this.appProtocolVer = appProtocolVer;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getUpgradeDescription() {
        return upgradeDescription;
    }

    public void setUpgradeDescription(String upgradeDescription) {
        this.upgradeDescription = upgradeDescription;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }
    public String getFourGModeUrl() {
        return fourGModeUrl;
    }

    public void setFourGModeUrl(String fourGModeUrl) {
        this.fourGModeUrl = fourGModeUrl;
    }

    public String getFourGModeVersion() {
        return fourGModeVersion;
    }

    public void setFourGModeVersion(String fourGModeVersion) {
        this.fourGModeVersion = fourGModeVersion;
    }
    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }
}
