/*
 * Describes one kind of device as a mutable value: its strings, flags, type number and route list
 * are each stored and returned unchanged by a getter and setter pair. toString builds a one-line
 * text dump of a subset of the fields. Unlike DeviceAlarmMessage and DeviceUpgradeInfo, it does
 * not implement Serializable, so ObjectOutputStream rejects it, and also rejects any serialized
 * object that holds it in a non-transient field.
 */
package com.fenrofen.sdk.bean;

import java.util.List;

public class Devices {
    private String deviceUrl;
    private String deviceName;
    private String ledFlashQuickImage;
    private String scanQrcodeImage;
    private String kindDeviceRelease;
    private String kindDeviceType;
    private String resetApImage;
    private String protocol;
    private String blueFlashImage;
    private String placeholderImage;
    private String resetImage;
    private String wakeUpImage;
    private String ledFlashSlowImage;
    /**
     * Holds Route elements by reference and starts as null, so getRoute returns null until
     * setRoute is called.
     */
    private List<Route> route;
    private String configModeName;
    private String configMode;
    private String kindDeviceIcon;
    private String powerOnImage;
    private String appProtocolVersion;
    private String model;
    private String fullModel;
    /**
     * deviceType is the only numeric field and starts at 0; the boolean flags below start false,
     * so an unset flag reads the same as an explicit false.
     */
    private int deviceType;
    private boolean isPowerPlug;
    private boolean isIgnoreSIM;
    private boolean support5G;
    private boolean supportBluetooth;
    private String gateWayType;

    public boolean isSupportBluetooth() {
        return supportBluetooth;
    }

    public void setSupportBluetooth(boolean supportBluetooth) {
        this.supportBluetooth = supportBluetooth;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getGateWayType() {
        return gateWayType;
    }

    public void setGateWayType(String gateWayType) {
        this.gateWayType = gateWayType;
    }

    /**
     * Uses the get prefix rather than is for a boolean; JavaBeans introspection accepts both, so
     * the property is still named support5G.
     */
    public boolean getSupport5G() {
        return support5G;
    }

    public void setSupport5G(boolean support5G) {
        this.support5G = support5G;
    }

    /**
     * The field carries the is prefix, but the accessor pair names the property powerPlug; the
     * same holds for isIgnoreSIM, whose property is ignoreSIM.
     */
    public boolean isPowerPlug() {
        return isPowerPlug;
    }

    public void setPowerPlug(boolean powerPlug) {
        isPowerPlug = powerPlug;
    }

    public boolean isIgnoreSIM() {
        return isIgnoreSIM;
    }

    public void setIgnoreSIM(boolean ignoreSIM) {
        isIgnoreSIM = ignoreSIM;
    }

    public String getDeviceUrl() {
        return deviceUrl;
    }

    public void setDeviceUrl(String deviceUrl) {
        this.deviceUrl = deviceUrl;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getWakeUpImage() {
        return wakeUpImage;
    }

    public void setWakeUpImage(String wakeUpImage) {
        this.wakeUpImage = wakeUpImage;
    }

    public String getScanQrcodeImage() {
        return scanQrcodeImage;
    }

    public void setScanQrcodeImage(String scanQrcodeImage) {
        this.scanQrcodeImage = scanQrcodeImage;
    }

    public String getKindDeviceRelease() {
        return kindDeviceRelease;
    }

    public void setKindDeviceRelease(String kindDeviceRelease) {
        this.kindDeviceRelease = kindDeviceRelease;
    }

    public String getLedFlashSlowImage() {
        return ledFlashSlowImage;
    }

    public void setLedFlashSlowImage(String ledFlashSlowImage) {
        this.ledFlashSlowImage = ledFlashSlowImage;
    }


    public String getPowerOnImage() {
        return powerOnImage;
    }

    public void setPowerOnImage(String powerOnImage) {
        this.powerOnImage = powerOnImage;
    }

    public String getResetImage() {
        return resetImage;
    }

    public void setResetImage(String resetImage) {
        this.resetImage = resetImage;
    }

    public String getKindDeviceType() {
        return kindDeviceType;
    }

    public void setKindDeviceType(String kindDeviceType) {
        this.kindDeviceType = kindDeviceType;
    }

    public String getResetApImage() {
        return resetApImage;
    }

    public void setResetApImage(String resetApImage) {
        this.resetApImage = resetApImage;
    }

    public String getKindDeviceIcon() {
        return kindDeviceIcon;
    }

    public void setKindDeviceIcon(String kindDeviceIcon) {
        this.kindDeviceIcon = kindDeviceIcon;
    }

    public String getBlueFlashImage() {
        return blueFlashImage;
    }

    public void setBlueFlashImage(String blueFlashImage) {
        this.blueFlashImage = blueFlashImage;
    }

    public String getPlaceholderImage() {
        return placeholderImage;
    }

    public void setPlaceholderImage(String placeholderImage) {
        this.placeholderImage = placeholderImage;
    }


    public String getLedFlashQuickImage() {
        return ledFlashQuickImage;
    }

    public void setLedFlashQuickImage(String ledFlashQuickImage) {
        this.ledFlashQuickImage = ledFlashQuickImage;
    }

    public String getConfigMode() {
        return configMode;
    }

    public void setConfigMode(String configMode) {
        this.configMode = configMode;
    }

    public String getConfigModeName() {
        return configModeName;
    }

    public void setConfigModeName(String configModeName) {
        this.configModeName = configModeName;
    }

    public List<Route> getRoute() {
        return route;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getRoute and
     * toString.
     */
    public void setRoute(List<Route> route) {
        this.route = route;
    }

    public String getAppProtocolVersion() {
        return appProtocolVersion;
    }

    public void setAppProtocolVersion(String appProtocolVersion) {
        this.appProtocolVersion = appProtocolVersion;
    }

    public String getFullModel() {
        return fullModel;
    }

    public void setFullModel(String fullModel) {
        this.fullModel = fullModel;
    }

    /**
     * Concatenates fields in a fixed order, wrapping string values in single quotes and printing
     * support5G and route bare. A null string prints as the text null inside the quotes:
     * deviceName set to Cam gives deviceName='Cam', while an unset one gives deviceName='null'.
     * route is rendered through List.toString, and so through each Route element's own toString; a
     * null route prints route=null. deviceType, appProtocolVersion, gateWayType, isPowerPlug,
     * isIgnoreSIM and supportBluetooth are left out, so two objects that differ only in these
     * print identically.
     */
    @Override
    public String toString() {
        return "Devices{" +
                "deviceUrl='" + deviceUrl + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", protocol='" + protocol + '\'' +
                ", wakeUpImage='" + wakeUpImage + '\'' +
                ", scanQrcodeImage='" + scanQrcodeImage + '\'' +
                ", kindDeviceRelease='" + kindDeviceRelease + '\'' +
                ", support5G=" + support5G +
                ", ledFlashSlowImage='" + ledFlashSlowImage + '\'' +
                ", powerOnImage='" + powerOnImage + '\'' +
                ", resetImage='" + resetImage + '\'' +
                ", kindDeviceType='" + kindDeviceType + '\'' +
                ", resetApImage='" + resetApImage + '\'' +
                ", kindDeviceIcon='" + kindDeviceIcon + '\'' +
                ", blueFlashImage='" + blueFlashImage + '\'' +
                ", placeholderImage='" + placeholderImage + '\'' +
                ", ledFlashQuickImage='" + ledFlashQuickImage + '\'' +
                ", configMode='" + configMode + '\'' +
                ", configModeName='" + configModeName + '\'' +
                ", model='" + model + '\'' +
                ", fullModel='" + fullModel + '\'' +
                ", route=" + route +
                '}';
    }
}
