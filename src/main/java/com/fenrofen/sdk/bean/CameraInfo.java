/*
 * Holds the state of one camera-type device on top of the identity fields inherited from
 * BaseDeviceInfo, covering network, firmware, NVR channel, geofence, cloud, privacy and sharing
 * data. Most members are plain accessors, and the logic lies in derived checks that combine
 * several fields. The ownership checks read asHomeMember and asFriend together with permission and
 * shareAccessSign. isIot and isLowPowerDevice read protocol version, ver, spp, pwm and devTypeID
 * from the base class. The sleep string is usually written through setSleepModeByCode and read
 * back by getIsGeographic, while chime sub-devices accumulate through addChimeSub.
 */
package com.fenrofen.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WriteClassName makes fastjson write the concrete class name next to the fields, so JSON produced
 * from any instance records that it was a CameraInfo.
 */
@JSONType(serialzeFeatures = {SerializerFeature.WriteClassName})
public class CameraInfo extends BaseDeviceInfo implements Cloneable {
    // Java serialization version stamp; changing it makes instances serialized under the old value
    // fail to deserialize with InvalidClassException.
    private static final long serialVersionUID = 100L;

    // Public mutable flag that starts false and is read and written directly rather than through
    // accessors.
    public boolean isChecked = false;

    // device state
    private String deviceType;

    private int adapterType;
    private int nvrPort;
    private String deviceP2P;
    private String deviceVersionID;
    private boolean hasAlertMsg = false;
    private boolean updateVersion = false;
    private String wifiName;
    private String wifiMac;
    private long userID;
    private long msgID;
    private int msgType;
    private String firmID;
    private String timeZone;
    private int cloudStatus;
    private int categ;
    private int cloudSupport;
    private String simID;
    private boolean asHomeMember;
    private boolean asFriend;
    private long cloudEndTime;
    private long historyEventEnable;

    private int nvrID;
    private String nvrNum;
    private String nvrUUID;
    private String nvrKey;

    // Stays null until addChimeSub or setSubDevices runs, so callers of getSubDevices must handle
    // null.
    private List<CameraInfo> subDevices;

    // Package-private and starting as an empty list, unlike subDevices, so getNvrChannelList
    // returns non-null unless setNvrChannelList was given null; the getter hands out this same
    // list, so a caller's additions land here.
    List<CameraInfo> nvrChannelList = new ArrayList<>();
    private int nvrChannelId;
    private String nvrChannelName;
    private int nvrChannelStatus;
    private int nvrChannelType;
    private int nvrMaxChannelNum;
    private boolean isNvrExpand = false;

    // Starts true, so a newly built instance counts as enabled until setEnable(false) is called.
    private boolean enable = true;

    private float radius;// Geofence radius
    private double longitude;
    private double latitude;
    private String region;
    private int closePush;
    private String bellVoiceURL;
    private String chimeWifiName;
    private String chimeWifiPwd;
    private int shareAccessSign;
    private boolean isFrequentAlarm;
    private int privacyStatus;
    private String sleep;// Sleep mode: off, on, time or geographic
    @Deprecated
    private String isBindingTY;
    private VideoCloudConfig videoCloudConfig;//cloud record
    private int alarmImgOSSState;
    // Starts as the string "N"; its accessors are getUpdatePersion and setUpdatePersion, spelled
    // differently from the field.
    private String updatePerssion = "N";
    private String relayLicenseID;// relay authorization  code
    private boolean isCloudExperience;// Cloud usage mode - Experience mode
    private String familyId;
    private String roomId;
    private String roomName;
    private int num;
    private int trialCloud;
    private boolean isAdType;

    // The accessors are getMultipleVideo and setMultipleVideo, singular while the field is plural;
    // no list is created here, so it is null until set.
    private List<MultiVideoDevice> multipleVideos;


    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public boolean isAdType() {
        return isAdType;
    }

    public void setAdType(boolean adType) {
        isAdType = adType;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isNvrExpand() {
        return isNvrExpand;
    }

    public void setNvrExpand(boolean nvrExpand) {
        isNvrExpand = nvrExpand;
    }

    public int getNvrMaxChannelNum() {
        return nvrMaxChannelNum;
    }

    public void setNvrMaxChannelNum(int nvrMaxChannelNum) {
        this.nvrMaxChannelNum = nvrMaxChannelNum;
    }

    public List<CameraInfo> getNvrChannelList() {
        return nvrChannelList;
    }

    public void setNvrChannelList(List<CameraInfo> nvrChannelList) {
        this.nvrChannelList = nvrChannelList;
    }

    public List<MultiVideoDevice> getMultipleVideo() {
        return multipleVideos;
    }

    public void setMultipleVideo(List<MultiVideoDevice> multipleVideo) {
        this.multipleVideos = multipleVideo;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getSimID() {
        return simID;
    }

    public void setSimID(String simID) {
        this.simID = simID;
    }

    public long getCloudEndTime() {
        return cloudEndTime;
    }

    public void setCloudEndTime(long cloudEndTime) {
        this.cloudEndTime = cloudEndTime;
    }

    public long getHistoryEventEnable() {
        return historyEventEnable;
    }

    public void setHistoryEventEnable(long historyEventEnable) {
        this.historyEventEnable = historyEventEnable;
    }

    public VideoCloudConfig getVideoCloudConfig() {
        return videoCloudConfig;
    }

    public void setVideoCloudConfig(VideoCloudConfig videoCloudConfig) {
        this.videoCloudConfig = videoCloudConfig;
    }

    public int getNvrChannelId() {
        return nvrChannelId;
    }

    public void setNvrChannelId(int nvrChannelId) {
        this.nvrChannelId = nvrChannelId;
    }

    public String getNvrChannelName() {
        return nvrChannelName;
    }

    public void setNvrChannelName(String nvrChannelName) {
        this.nvrChannelName = nvrChannelName;
    }

    public int getNvrChannelStatus() {
        return nvrChannelStatus;
    }

    public void setNvrChannelStatus(int nvrChannelStatus) {
        this.nvrChannelStatus = nvrChannelStatus;
    }

    public int getNvrChannelType() {
        return nvrChannelType;
    }

    public void setNvrChannelType(int nvrChannelType) {
        this.nvrChannelType = nvrChannelType;
    }

    public boolean isCloudExperience() {
        return isCloudExperience;
    }

    public void setCloudExperience(boolean cloudExperience) {
        this.isCloudExperience = cloudExperience;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getCateg() {
        return categ;
    }

    public void setCateg(int categ) {
        this.categ = categ;
    }

    // Declared among the accessors rather than with the other fields, and null until
    // setDeviceParams runs.
    private DeviceParams deviceParams;

    public DeviceParams getDeviceParams() {
        return deviceParams;
    }

    public void setDeviceParams(DeviceParams deviceParams) {
        this.deviceParams = deviceParams;
    }


    // permission management
    @JSONField(serialize = false)
    private Map<String, Integer> permissionMap = new HashMap<>();
    // The map above starts empty and is left out of fastjson output by serialize = false; this int
    // is serialized, and isAllowControl compares it with 1 for home members.
    private int permission;

    // Returns the live map, so a caller's puts change this object's state.
    public Map<String, Integer> getPermissionMap() {
        return permissionMap;
    }

    public void setPermissionMap(Map<String, Integer> permissionMap) {
        this.permissionMap = permissionMap;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    //chime related
    public void addChimeSub(CameraInfo cameraInfo) {
        // Creates the list on the first add, so an instance that never receives a chime sub-device
        // keeps subDevices null; each CameraInfo is appended as given, duplicates included.
        if (subDevices == null) {
            subDevices = new ArrayList<>();
        }
        subDevices.add(cameraInfo);
    }

    // Whether you have control
    public boolean isAllowControl() {
        // Home member is tested first, so an entry flagged as both home member and friend is
        // judged by permission alone. A home member has control only when permission == 1, a
        // friend only when shareAccessSign == 1, and any other entry is treated as the owner and
        // allowed. For example, asHomeMember false, asFriend true and shareAccessSign 0 gives
        // false.
        boolean navi = false;
        if (isAsHomeMember()) {
            navi = permission == 1;
        } else if (isAsFriend()) {// passive / share
            navi = shareAccessSign == 1;
        } else if (!isAsFriend()) {// owner
            navi = true;
        }
        return navi;
    }

    // Whether it is the master
    public boolean isMaster() {
        // Returns true only when both asHomeMember and asFriend are false; either flag makes the
        // device not owned by this user.
        if (isAsHomeMember()) {
            return false;
        } else if (isAsFriend()) {
            return false;
        } else if (!isAsFriend()) {
            return true;
        }
        return false;
    }

    // Whether it is a shared device
    public boolean isShare() {
        // Exact inverse of isMaster, so home-member devices count as shared as well as friend
        // devices.
        return !isMaster();
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public long getUserID() {
        return userID;
    }

    // Writes the deprecated isBindingTY field.
    public void setBindingTy(String bindingTy) {
        this.isBindingTY = bindingTy;
    }

    public String getBindingTy() {
        return isBindingTY;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getNvrPort() {
        return nvrPort;
    }

    public void setNvrPort(int nvrPort) {
        this.nvrPort = nvrPort;
    }

    public String getDeviceP2P() {
        return deviceP2P;
    }

    public void setDeviceP2P(String deviceP2P) {
        this.deviceP2P = deviceP2P;
    }

    public String getFirmID() {
        return firmID;
    }

    public void setFirmID(String firmID) {
        this.firmID = firmID;
    }

    public int getTrialCloud() {
        return trialCloud;
    }

    public void setTrialCloud(int trialCloud) {
        this.trialCloud = trialCloud;
    }

    public String getDeviceVersionID() {
        return deviceVersionID;
    }

    public void setDeviceVersionID(String deviceVersionID) {
        this.deviceVersionID = deviceVersionID;
    }


    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }


    public int getNvrID() {
        return nvrID;
    }

    public void setNvrID(int nvrID) {
        this.nvrID = nvrID;
    }

    public String getNvrUUID() {
        return nvrUUID;
    }

    public void setNvrUUID(String nvrUUID) {
        this.nvrUUID = nvrUUID;
    }

    public String getNvrKey() {
        return nvrKey;
    }

    public void setNvrKey(String nvrKey) {
        this.nvrKey = nvrKey;
    }


    public boolean isAsFriend() {
        return asFriend;
    }

    public void setAsFriend(boolean asFriend) {
        this.asFriend = asFriend;
    }

    public boolean isAsHomeMember() {
        return asHomeMember;
    }

    public void setAsHomeMember(boolean asHomeMember) {
        this.asHomeMember = asHomeMember;
    }

    public boolean isHasAlertMsg() {
        return hasAlertMsg;
    }

    public void setHasAlertMsg(boolean hasAlertMsg) {
        this.hasAlertMsg = hasAlertMsg;
    }

    public boolean isUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(boolean updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getNvrNum() {
        return nvrNum;
    }

    public void setNvrNum(String nvrNum) {
        this.nvrNum = nvrNum;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getClosePush() {
        return closePush;
    }

    public void setClosePush(int closePush) {
        this.closePush = closePush;
    }


    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getSleep() {
        return sleep;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public String getUpdatePersion() {
        return updatePerssion;
    }

    public void setUpdatePersion(String updatePerssion) {
        this.updatePerssion = updatePerssion;
    }

    public String getBellVoiceURL() {
        return bellVoiceURL;
    }

    public void setBellVoiceURL(String bellVoiceURL) {
        this.bellVoiceURL = bellVoiceURL;
    }


    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public long getMsgID() {
        return msgID;
    }

    public void setMsgID(long msgID) {
        this.msgID = msgID;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }


    public int getCloudStatus() {
        return cloudStatus;
    }

    public void setCloudStatus(int cloudStatus) {
        this.cloudStatus = cloudStatus;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getAlarmImgOSSState() {
        return alarmImgOSSState;
    }

    public void setAlarmImgOSSState(int alarmImgOSSState) {
        this.alarmImgOSSState = alarmImgOSSState;
    }

    public int getCloudSupport() {
        return cloudSupport;
    }

    public void setCloudSupport(int cloudSupport) {
        this.cloudSupport = cloudSupport;
    }


    public String getChimeWifiName() {
        return chimeWifiName;
    }

    public void setChimeWifiName(String chimeWifiName) {
        this.chimeWifiName = chimeWifiName;
    }

    public String getChimeWifiPwd() {
        return chimeWifiPwd;
    }

    public void setChimeWifiPwd(String chimeWifiPwd) {
        this.chimeWifiPwd = chimeWifiPwd;
    }

    public String getRelayLicenseID() {
        return relayLicenseID;
    }

    public void setRelayLicenseID(String relayLicenseID) {
        this.relayLicenseID = relayLicenseID;
    }

    public List<CameraInfo> getSubDevices() {
        return subDevices;
    }

    public void setSubDevices(List<CameraInfo> subDevices) {
        this.subDevices = subDevices;
    }

    public boolean isFrequentAlarm() {
        return isFrequentAlarm;
    }

    public void setFrequentAlarm(boolean frequentAlarm) {
        isFrequentAlarm = frequentAlarm;
    }

    public int getShareAccessSign() {
        return shareAccessSign;
    }

    public void setShareAccessSign(int shareAccessSign) {
        this.shareAccessSign = shareAccessSign;
    }

    public int getPrivacyStatus() {
        return privacyStatus;
    }

    public void setPrivacyStatus(int privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    @Override
    public String toString() {
        // Returns whatever getDeviceName gives, null included, so list displays show the device
        // name.
        return getDeviceName();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on the serial number alone, so two instances with equal getSnNum() values
        // are equal whatever their other fields; instanceof is false for a null obj. If obj's
        // getSnNum() returns null, calling equals on that null throws NullPointerException.
        if (obj instanceof CameraInfo) {
            return ((CameraInfo) obj).getSnNum().equals(this.getSnNum());
        } else {
            return false;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        CameraInfo cameraInfo = null;
        try {
            // If the superclass refuses cloning, the exception is printed and the method returns
            // null instead of throwing, so callers must check for null despite the throws clause.
            cameraInfo = (CameraInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cameraInfo;
    }

    public DeviceMessageStatus convertMessage() {
        // Copies six identity values into a new DeviceMessageStatus; the device id passes through
        // Long.valueOf, so it is stored as a Long.
        DeviceMessageStatus deviceMessageStatus = new DeviceMessageStatus();
        deviceMessageStatus.setDeviceUUID(getDeviceUUID());
        deviceMessageStatus.setDeviceID(Long.valueOf(getDeviceID()));
        deviceMessageStatus.setSnNum(getSnNum());
        deviceMessageStatus.setUserAccount(getUserAccount());
        deviceMessageStatus.setDeviceName(getDeviceName());
        deviceMessageStatus.setEvt(getEvt());
        return deviceMessageStatus;
    }


    public boolean isIot() {
        boolean iot = false;
        // Protocol versions below 4 always return false. From ver 15 the lowest spp bit decides:
        // spp 6 gives 6 & 1 = 0, so iot; spp 5 gives 1, so not iot; spp -1 is iot without testing
        // the bit. For ver 6 to 14, iot means pwm <= 0, and below ver 6 every devTypeID except 4
        // and 5 is iot.
        if (getProtocolVersion() >= 4) {// v4 protocol
            if (getVer() >= 15) {// bit 0 of spp set means not iot
                if (getSpp() == -1 || 1 != (getSpp() & 0x1)) {
                    iot = true;
                }
            } else if (getVer() >= 6) {// older versions: iot unless it is a low-power device
                if (getPwm() <= 0) {
                    iot = true;
                }
            } else if (getDevTypeID() != 4 && getDevTypeID() != 5) {
                iot = true;
            }
        }
        return iot;
    }

    public boolean isLowPowerDevice() {
        boolean lowPower = false;
        // Uses the same ver 6 threshold as isIot: from ver 6 only pwm > 0 decides, and below it
        // devTypeID 4, 5 or 7 does. So with ver below 6 and protocol version 4 or more, devTypeID
        // 7 counts as both low power and iot.
        if (getVer() >= 6) {
            if (getPwm() > 0) {// pwm marks a low-power device
                lowPower = true;
            }
        } else if (getDevTypeID() == 4 || getDevTypeID() == 5 || getDevTypeID() == 7) {
            lowPower = true;
        }
        return lowPower;
    }

    public String setSleepModeByCode(int code) {
        String status;
        // Maps 0 to "off", 1 to "on", 2 to "time" and 3 to "geographic"; any other code, such as 7
        // or -1, becomes the empty string.
        switch (code) {
            case 0:
                status = "off";
                break;
            case 1:
                status = "on";
                break;
            case 2:
                status = "time";
                break;
            case 3:
                status = "geographic";
                break;
            default:
                status = "";
                break;
        }
        // Stores the result in the sleep field before returning it, so setSleepModeByCode(3) makes
        // getIsGeographic return true.
        sleep = status;
        return status;
    }

    public boolean getIsGeographic() {
        // A null sleep, as on a fresh instance, means not geographic; setSleep can store any
        // string, and only the exact lowercase "geographic" matches.
        if (sleep == null) {
            return false;
        }
        return sleep.equals("geographic");
    }

    public boolean isChime() {
        // devTypeID comes from the base class, and only the value 9 counts.
        return getDevTypeID() == 9;
    }
}
