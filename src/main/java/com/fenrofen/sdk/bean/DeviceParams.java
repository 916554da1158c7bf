/*
 * Holds one device's settings and status as a single mutable, serializable record. Each value
 * lives in its own field and is read or replaced through a matching getter and setter, which move
 * it in or out with no checks, conversion or side effects. The nested groups for flight, NVR and
 * voice-bell settings are public fields created together with the object. ROI, PTZ and multi-video
 * data start out null. No method touches more than one field, so paired values (a list and its
 * string form, a switch and its settings, a minimum and a maximum) stay in step only if callers
 * update both.
 */
package com.fenrofen.sdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable but declares no serial version field, so the runtime derives one from
 * the class structure. Adding, removing or retyping a field here changes that value, and objects
 * serialized before the change can then no longer be read back. Serializing an instance succeeds
 * only if every non-null object held in a field (the nested parameter objects, the lists, the PTZ
 * data) is itself serializable; otherwise writing throws NotSerializableException.
 */
public class DeviceParams implements Serializable {

    /**
     * These two fields, like the other fields declared without an access modifier further down,
     * are package-private. Code in com.fenrofen.sdk.bean can read or write them directly and
     * bypass the accessors. Any future logic added to those accessors would therefore not cover
     * such direct access.
     */
    String aiSmartDetect;
    int recordResolution;

    private String userId;         //用户ID
    /**
     * deviceTimeZone, timeZone and timeZoneTime are three independent strings with their own
     * accessors. Nothing here derives one from another or checks that they agree, so a caller that
     * changes one must update the others itself.
     */
    private String deviceTimeZone;
    private String deviceKey;     //设备密钥
    private String capability;   //设备能力集
    private String tp;
    private String snNum;         //设备SN码

    private int doublePirStatus;
    private String platformCode;
    /**
     * The four OTA upgrade ints are set one at a time, and nothing here ties them together. A
     * caller that turns them into a ratio must guard against OTAUpgradeTotal still being 0, its
     * default. In int arithmetic, for example, OTAUpgradeDownload 50 divided by OTAUpgradeTotal 0
     * throws ArithmeticException instead of giving a percentage.
     */
    private int OTAUpgradeStatus;
    private String firmwareCode; //设备固件Code
    private String firmwareVersion;  //设备固件版本号
    private int OTAUpgradeDownload;
    private int OTAUpgradeUpdate;
    private int OTAUpgradeTotal;

    private String timeZone;
    private int remoteAwakeAvailable;
    private String bellPhone;
    private String wakeAlertTime;
    private int timeFormatEnable;
    private int faceRecognitionEnable;

    /**
     * Starts at -1 rather than the int default 0. A freshly built object therefore reports -1
     * until setChargeStatus is called, and a real 0 can be told apart from "never filled in", as
     * long as no caller sets -1 on purpose.
     */
    private int chargeStatus = -1;
    private int imageQuantity;
    private int videoQuantity;
    private int allowedBeDiscovered;

    private String ip;
    private String mac;
    private int netMode;
    private String wifiName;
    private int wifiStrength;
    /**
     * Package-private and held as one combined string. No code here splits it into its parts or
     * checks its format; that is left to whoever reads it.
     */
    String wifiAccountAndPassword;

    private int sdStatus;
    private int sdRecordEnable;//APP设置是否启动录像
    private int sdRecordType;
    private int sdRecordDuration;
    /**
     * Both capacity values are strings, so computing used space (total minus remaining) or
     * comparing them first means parsing both. No unit or number format is enforced when they are
     * set.
     */
    private String sdCapacity;  //SD卡总容量
    private String sdRemainingCapacity; //SD卡剩余容量

    /**
     * Like chargeStatus, defaults to -1 instead of 0, so getPowerType returns -1 until a setter
     * call stores a reported value.
     */
    private int powerType = -1;
    private int batteryPercent;
    private int batteryRemaining;

    private int allAlarmsEnable;

    /**
     * videoPwd and the isVideoSetPwd flag below are stored separately. Setting or clearing the
     * password string does not change the flag, and setting the flag does not touch the string.
     */
    private String videoPwd;

    private int isVideoSetPwd;

    private int cloudUploadEnable;
    private String cloudRecordType;
    private String cloudSaveCycle;
    /**
     * The cloud expiry date and save cycle are kept as raw strings. No parsing or date arithmetic
     * happens in this class.
     */
    private String cloudExpireDate;
    private int sdFormatProgress;
    private int cloudEnable;
    private int whistleTime;
    private int isTimeZoneAuto;
    private String timeZoneTime;

    private int powerProtectionEnable;
    private int powerProtection;
    private int antiJamming;

    /**
     * Schedule lists such as alarmPlanList, chimePlanList, sleepTimeList, patrolTimeList and
     * petFeedPlanList are stored as opaque strings. Any structure inside them is encoded and
     * decoded by the callers.
     */
    private String alarmPlanList;

    private String chimePlanList;

    private int motionDetEnable;
    private int motionDetSensitivity;

    /**
     * The capitalized fields (PirDetEnable, PirDetSensitivity, PirDetLevel, PlugLowPowerMode,
     * AlarmFrequency, PetAlarmEnable) are ordinary private ints. Their setters rely on the
     * parameter name differing in case from the field name.
     */
    private int PirDetEnable;
    private int PirDetSensitivity;
    private int PirDetLevel;
    private int soundDetEnable;
    private int soundDetSensitivity;
    /**
     * The explicit 0 here and on the other "= 0" initializers below matches the int default, so
     * these lines do not change how a new object starts.
     */
    private int PlugLowPowerMode = 0;
    private int cryDetEnable;
    private int uploadVideo;

    private int comDeviceVolume;
    private int mirrorEnable;
    private int ledEnable;
    private int dayNightMode; //日夜模式
    private int fullColorMode;//全彩模式
    private int sleepMode;
    private String sleepTimeList;
    private String sleepWifi; //睡眠wifi控制
    private int onvifEnable; //ONVIF开关
    private String onvifPwd; //ONVIF密码
    private String onvifUrl; //ONVIF URL
    private int h265Enable; //h265编码开关

    private int soundLightEnable;
    private int soundLightType;
    private String soundLightAlarmPlanList;

    /**
     * All five temperature and humidity limits start at 0. A newly created object therefore has
     * equal minimum and maximum bounds until real values are set.
     */
    private int tempHumidityAlarmEnable = 0; //默认关闭
    private int temperatureMax;
    private int temperatureMin = 0;
    private int humidityMax;
    private int humidityMin;

    private int wirelessChimeEnable = 0;
    private int wirelessChimeVolume;
    private String wirelessChimeSongs;
    /**
     * Created empty with the object, so getWirelessChimeSongList returns a non-null list until
     * setWirelessChimeSongList stores null. This list and the wirelessChimeSongs string above are
     * separate fields; changing one never updates the other.
     */
    private ArrayList<String> wirelessChimeSongList = new ArrayList<String>();
    private String wirelessChimeSelectSong;
    private int mechanicalChimeEnable = 0;

    /**
     * temperature and humidity default to 0, which cannot be told apart from a stored reading of
     * 0, unlike the -1 defaults used for chargeStatus and powerType.
     */
    private boolean haveSensor;
    private int temperature;
    private int humidity;

    private int musicVolume;
    private int wirelessChimeRepeat;
    private int chimeRingType;
    private String chimeRingUri;
    private int chimeRingVolume;
    private int lastCheckTime;
    private int chimeMotionVolume;
    private String chimeMotionUri;
    private int AlarmFrequency;

    /**
     * Package-private booleans default to false. The is-prefixed getters for them therefore return
     * false on a new object.
     */
    boolean bleSwitch;
    boolean keyVoiceSwitch;
    private int snoozeInterval;

    private int speakVolume;
    private int jingleVolume;

    private int PetAlarmEnable;

    private String patrolTimeList;

    private int petDogAlarm;
    private int removeProtectEnable; // 防拆反拆开关
    private int relayEnable; //物理接点开关


    private int abnormalNoiseEnable = 0; //异响检测
    private int workMode;//工作模式
    private int aovWorkMode;//AOV工作模式


    private int antiflicker;
    private int microphone;//麦克风
    private int speaker;//扬声器
    /**
     * The underscores are kept in the accessor names (getRec_audio_en, setRec_audio_en, and
     * likewise for auto_update and support_version). Accessor-based tools therefore see property
     * names with underscores as well.
     */
    private int rec_audio_en;//视频录音


    private int rgbLightSwitch;
    private String rgbLightColor;
    private int rgbLightTimingEnable = 0;
    /**
     * The timing window bounds are free-form strings. No check keeps rgbLightTimingFrom before
     * rgbLightTimingTo or requires rgbLightTimingEnable to be set when they are filled in.
     */
    private String rgbLightTimingFrom;
    private String rgbLightTimingTo;
    private int rgbLightMode;


    private int auto_update;  //固件自动升级
    private int support_version;


    private String deviceModel;  //设备型号
    private int deviceOnlineTime;


    private String mask;    //子网掩码
    private String gateway; //网关

    private int lowThresholdNum;
    /**
     * Package-private, and separate from the powerUpPasswordEnable boolean declared further down.
     * Each has its own accessor pair and neither updates the other.
     */
    String powerUpPassword;
    int soundSwitchData;

    private int aovRecordDelay; //AOV录制延迟
    private int aovComplementaryDistance; //AOV远距离补光
    private int aovNightMode; //AOV夜视模式

    private int fullTimeFrameRate;
    /**
     * osdStyle and osdEnable are package-private and independent. Turning osdEnable off leaves
     * osdStyle at whatever it was last set to.
     */
    int osdStyle;
    boolean osdEnable; //是否开启OSD

    private int humanFrameEnable;

    private int humanDetLevel;

    private int humanDetEnable;
    private int humanDetDayEnable;
    private int humanDetNightEnable;
    private int humanTrackEnable;
    private int petTrowSound;
    private String petFeedPlanList;

    /**
     * soundSwitch (boolean) and soundSwitchData (int) are two separate fields. Setting one leaves
     * the other unchanged, so callers that treat them as one setting must update both.
     */
    boolean soundSwitch;

    private int logoSwitch;

    private int smartDetEnable;
    private int smartDetSensitivity;
    private int smartDetFrameEnable;
    private int smartDetPersonEnable;
    private int smartDetPetEnable;
    private int smartDetCarEnable;
    private int smartDetPackageEnable;
    private int smartDetFireEnable;
    /**
     * The polygon strings below are plain text fields and are not linked to the roiInfo object.
     * Updating roiInfo does not rewrite polygonRoi, smartPolygonRoi or polygonPrivacy, nor the
     * reverse.
     */
    private String smartDetDeploymentTime;
    private String polygonRoi;
    private String smartPolygonRoi;
    private String polygonPrivacy;
    private int lightSoundSelectSong;

    /**
     * A public field with no accessor, created together with the owning object. Callers can use it
     * without a null check unless someone assigns null to it directly.
     */
    public FlightParams flightParams = new FlightParams();

    /**
     * A public field with no initializer, so it is null on every new object until code assigns
     * one. Callers must null-check it before use.
     */
    public RoiInfo roiInfo;

    /**
     * Eagerly created like flightParams and reached directly through the public field. Reassigning
     * it swaps the whole group instead of editing it.
     */
    public NvrNeutralParams nvrNeutralParams = new NvrNeutralParams();

    private int baseSound;
    private String ptzPreset;

    /**
     * Eagerly created and public. It must be serializable for the enclosing object to serialize.
     */
    public VoiceBellParams voiceBellParams = new VoiceBellParams();

    public int getBaseSound() {
        return baseSound;
    }

    public void setBaseSound(int baseSound) {
        this.baseSound = baseSound;
    }

    public int getSdFormatProgress() {
        return sdFormatProgress;
    }

    public void setSdFormatProgress(int sdFormatProgress) {
        this.sdFormatProgress = sdFormatProgress;
    }

    public String getPtzPreset() {
        return ptzPreset;
    }

    public void setPtzPreset(String ptzPreset) {
        this.ptzPreset = ptzPreset;
    }

    /**
     * The returned field is declared just below this accessor. Java allows fields anywhere in the
     * class body, and since it has no initializer it is null until setPtzInfo is called.
     */
    public PrefabricationPointBean.PtzDTO getPtzInfo() {
        return ptzInfo;
    }

    public void setPtzInfo(PrefabricationPointBean.PtzDTO ptzInfo) {
        this.ptzInfo = ptzInfo;
    }

    private PrefabricationPointBean.PtzDTO ptzInfo;


    /**
     * Returns the stored list itself, not a copy, so changes made through the result change this
     * object. The accessor names use the singular "MultipleVideo" while the field is
     * multipleVideos, so accessor-based and field-based tools see different property names.
     */
    public List<MultiVideoDevice> getMultipleVideo() {
        return multipleVideos;
    }

    /**
     * Keeps the caller's list reference. Later additions or removals by the caller through that
     * same list show up here, and passing null makes getMultipleVideo return null.
     */
    public void setMultipleVideo(List<MultiVideoDevice> multipleVideos) {
        this.multipleVideos = multipleVideos;
    }

    /**
     * No initializer, so getMultipleVideo returns null on a new object, unlike
     * wirelessChimeSongList, which starts as an empty list.
     */
    private List<MultiVideoDevice> multipleVideos;


    public String getCameraLinkage() {
        return cameraLinkage;
    }

    public void setCameraLinkage(String cameraLinkage) {
        this.cameraLinkage = cameraLinkage;
    }

    private String cameraLinkage;

    public int getTempHumidityAlarmEnable() {
        return tempHumidityAlarmEnable;
    }

    public void setTempHumidityAlarmEnable(int tempHumidityAlarmEnable) {
        this.tempHumidityAlarmEnable = tempHumidityAlarmEnable;
    }

    public int getTemperatureMax() {
        return temperatureMax;
    }

    /**
     * Stores any int with no check against temperatureMin. For example, setTemperatureMax(20)
     * followed by setTemperatureMin(30) leaves max 20 and min 30, so callers must keep the bounds
     * ordered themselves.
     */
    public void setTemperatureMax(int temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public int getTemperatureMin() {
        return temperatureMin;
    }

    /**
     * Accepts any value, including one above temperatureMax. The same holds for the humidity pair
     * below.
     */
    public void setTemperatureMin(int temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    public int getHumidityMax() {
        return humidityMax;
    }

    public void setHumidityMax(int humidityMax) {
        this.humidityMax = humidityMax;
    }

    public int getHumidityMin() {
        return humidityMin;
    }

    public void setHumidityMin(int humidityMin) {
        this.humidityMin = humidityMin;
    }

    public int getJingleVolume() {
        return jingleVolume;
    }

    public void setJingleVolume(int jingleVolume) {
        this.jingleVolume = jingleVolume;
    }

    public int getRemoteAwakeAvailable() {
        return remoteAwakeAvailable;
    }

    public void setRemoteAwakeAvailable(int remoteAwakeAvailable) {
        this.remoteAwakeAvailable = remoteAwakeAvailable;
    }

    public String getPetSoundSetting() {
        return petSoundSetting;
    }

    public void setPetSoundSetting(String petSoundSetting) {
        this.petSoundSetting = petSoundSetting;
    }

    /**
     * Declared after its accessors, like several other fields in this class. It stays null until
     * setPetSoundSetting is called.
     */
    private String petSoundSetting;

    public int getPowerProtectionEnable() {
        return powerProtectionEnable;
    }

    public void setPowerProtectionEnable(int powerProtectionEnable) {
        this.powerProtectionEnable = powerProtectionEnable;
    }

    public int getPowerProtection() {
        return powerProtection;
    }

    public void setPowerProtection(int powerProtection) {
        this.powerProtection = powerProtection;
    }

    public int getAntiJamming() {
        return antiJamming;
    }

    public void setAntiJamming(int antiJamming) {
        this.antiJamming = antiJamming;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getWakeAlertTime() {
        return wakeAlertTime;
    }

    public void setWakeAlertTime(String wakeAlertTime) {
        this.wakeAlertTime = wakeAlertTime;
    }

    public int getTimeFormatEnable() {
        return timeFormatEnable;
    }

    public void setTimeFormatEnable(int timeFormatEnable) {
        this.timeFormatEnable = timeFormatEnable;
    }

    public int getFaceRecognitionEnable() {
        return faceRecognitionEnable;
    }

    public void setFaceRecognitionEnable(int faceRecognitionEnable) {
        this.faceRecognitionEnable = faceRecognitionEnable;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceTimeZone() {
        return deviceTimeZone;
    }

    public void setDeviceTimeZone(String deviceTimeZone) {
        this.deviceTimeZone = deviceTimeZone;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getCapability() {
        return capability;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public String getSnNum() {
        return snNum;
    }

    public void setSnNum(String snNum) {
        this.snNum = snNum;
    }

    public String getFirmwareCode() {
        return firmwareCode;
    }

    public void setFirmwareCode(String firmwareCode) {
        this.firmwareCode = firmwareCode;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public int getWifiStrength() {
        return wifiStrength;
    }

    public void setWifiStrength(int wifiStrength) {
        this.wifiStrength = wifiStrength;
    }

    public int getNetMode() {
        return netMode;
    }

    public void setNetMode(int netMode) {
        this.netMode = netMode;
    }

    public int getMirrorEnable() {
        return mirrorEnable;
    }

    public void setMirrorEnable(int mirrorEnable) {
        this.mirrorEnable = mirrorEnable;
    }

    public int getLedEnable() {
        return ledEnable;
    }

    public void setLedEnable(int ledEnable) {
        this.ledEnable = ledEnable;
    }

    public int getDayNightMode() {
        return dayNightMode;
    }

    public void setDayNightMode(int dayNightMode) {
        this.dayNightMode = dayNightMode;
    }

    public int getFullColorMode() {
        return fullColorMode;
    }

    public void setFullColorMode(int fullColorMode) {
        this.fullColorMode = fullColorMode;
    }

    public int getSleepMode() {
        return sleepMode;
    }

    public void setSleepMode(int sleepMode) {
        this.sleepMode = sleepMode;
    }

    public String getSleepTimeList() {
        return sleepTimeList;
    }

    public void setSleepTimeList(String sleepTimeList) {
        this.sleepTimeList = sleepTimeList;
    }

    public String getSleepWifi() {
        return sleepWifi;
    }

    public void setSleepWifi(String sleepWifi) {
        this.sleepWifi = sleepWifi;
    }

    public int getOnvifEnable() {
        return onvifEnable;
    }

    public void setOnvifEnable(int onvifEnable) {
        this.onvifEnable = onvifEnable;
    }

    public String getOnvifPwd() {
        return onvifPwd;
    }

    public void setOnvifPwd(String onvifPwd) {
        this.onvifPwd = onvifPwd;
    }

    public String getOnvifUrl() {
        return onvifUrl;
    }

    public void setOnvifUrl(String onvifUrl) {
        this.onvifUrl = onvifUrl;
    }

    public int getH265Enable() {
        return h265Enable;
    }

    public void setH265Enable(int h265Enable) {
        this.h265Enable = h265Enable;
    }

    public String getAlarmPlanList() {
        return alarmPlanList;
    }

    public void setAlarmPlanList(String alarmPlanList) {
        this.alarmPlanList = alarmPlanList;
    }

    public String getSoundLightAlarmPlanList() {
        return soundLightAlarmPlanList;
    }

    public void setSoundLightAlarmPlanList(String soundLightAlarmPlanList) {
        this.soundLightAlarmPlanList = soundLightAlarmPlanList;
    }

    public int getSdRecordEnable() {
        return sdRecordEnable;
    }

    public void setSdRecordEnable(int sdRecordEnable) {
        this.sdRecordEnable = sdRecordEnable;
    }

    public int getSdRecordType() {
        return sdRecordType;
    }

    public void setSdRecordType(int sdRecordType) {
        this.sdRecordType = sdRecordType;
    }

    public int getSdRecordDuration() {
        return sdRecordDuration;
    }

    public void setSdRecordDuration(int sdRecordDuration) {
        this.sdRecordDuration = sdRecordDuration;
    }

    public int getSdStatus() {
        return sdStatus;
    }

    public void setSdStatus(int sdStatus) {
        this.sdStatus = sdStatus;
    }

    public String getSdCapacity() {
        return sdCapacity;
    }

    public void setSdCapacity(String sdCapacity) {
        this.sdCapacity = sdCapacity;
    }

    public String getSdRemainingCapacity() {
        return sdRemainingCapacity;
    }

    public void setSdRemainingCapacity(String sdRemainingCapacity) {
        this.sdRemainingCapacity = sdRemainingCapacity;
    }

    public String getCloudRecordType() {
        return cloudRecordType;
    }

    public void setCloudRecordType(String cloudRecordType) {
        this.cloudRecordType = cloudRecordType;
    }

    public String getCloudSaveCycle() {
        return cloudSaveCycle;
    }

    public void setCloudSaveCycle(String cloudSaveCycle) {
        this.cloudSaveCycle = cloudSaveCycle;
    }

    public String getCloudExpireDate() {
        return cloudExpireDate;
    }

    public void setCloudExpireDate(String cloudExpireDate) {
        this.cloudExpireDate = cloudExpireDate;
    }

    public int getCloudUploadEnable() {
        return cloudUploadEnable;
    }

    public void setCloudUploadEnable(int cloudUploadEnable) {
        this.cloudUploadEnable = cloudUploadEnable;
    }

    public int getMotionDetEnable() {
        return motionDetEnable;
    }

    public void setMotionDetEnable(int motionDetEnable) {
        this.motionDetEnable = motionDetEnable;
    }

    public int getMotionDetSensitivity() {
        return motionDetSensitivity;
    }

    public void setMotionDetSensitivity(int motionDetSensitivity) {
        this.motionDetSensitivity = motionDetSensitivity;
    }

    public int getPirDetEnable() {
        return PirDetEnable;
    }

    /**
     * The parameter pirDetEnable differs from the field PirDetEnable only in its first letter's
     * case, so the bare assignment targets the field. Renaming the parameter to match the field
     * exactly would make this a self-assignment, and the field would never change.
     */
    public void setPirDetEnable(int pirDetEnable) {
        PirDetEnable = pirDetEnable;
    }

    public int getPirDetSensitivity() {
        return PirDetSensitivity;
    }

    public void setPirDetSensitivity(int pirDetSensitivity) {
        PirDetSensitivity = pirDetSensitivity;
    }

    public int getSoundDetEnable() {
        return soundDetEnable;
    }

    public void setSoundDetEnable(int soundDetEnable) {
        this.soundDetEnable = soundDetEnable;
    }

    public int getSoundDetSensitivity() {
        return soundDetSensitivity;
    }

    public void setSoundDetSensitivity(int soundDetSensitivity) {
        this.soundDetSensitivity = soundDetSensitivity;
    }

    public int getCryDetEnable() {
        return cryDetEnable;
    }

    public void setCryDetEnable(int cryDetEnable) {
        this.cryDetEnable = cryDetEnable;
    }

    public int getHumanDetEnable() {
        return humanDetEnable;
    }

    public void setHumanDetEnable(int humanDetEnable) {
        this.humanDetEnable = humanDetEnable;
    }

    public int getHumanDetDayEnable() {
        return humanDetDayEnable;
    }

    public void setHumanDetDayEnable(int humanDetDayEnable) {
        this.humanDetDayEnable = humanDetDayEnable;
    }

    public int getHumanDetNightEnable() {
        return humanDetNightEnable;
    }

    public void setHumanDetNightEnable(int humanDetNightEnable) {
        this.humanDetNightEnable = humanDetNightEnable;
    }

    public int getHumanFrameEnable() {
        return humanFrameEnable;
    }

    public void setHumanFrameEnable(int humanFrameEnable) {
        this.humanFrameEnable = humanFrameEnable;
    }

    public int getHumanTrackEnable() {
        return humanTrackEnable;
    }

    public void setHumanTrackEnable(int humanTrackEnable) {
        this.humanTrackEnable = humanTrackEnable;
    }

    public int getSpeakVolume() {
        return speakVolume;
    }

    public void setSpeakVolume(int speakVolume) {
        this.speakVolume = speakVolume;
    }

    public int getPowerType() {
        return powerType;
    }

    /**
     * Overwrites the -1 default. After setPowerType(0), getPowerType returns 0 and no longer
     * signals "unset".
     */
    public void setPowerType(int powerType) {
        this.powerType = powerType;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public int getBatteryRemaining() {
        return batteryRemaining;
    }

    public void setBatteryRemaining(int batteryRemaining) {
        this.batteryRemaining = batteryRemaining;
    }

    /**
     * Returns -1 on a new object, 0 after setChargeStatus(0), and so on. Compare against -1 to
     * detect that no value has been stored yet.
     */
    public int getChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public int getWirelessChimeEnable() {
        return wirelessChimeEnable;
    }

    public void setWirelessChimeEnable(int wirelessChimeEnable) {
        this.wirelessChimeEnable = wirelessChimeEnable;
    }

    public int getWirelessChimeVolume() {
        return wirelessChimeVolume;
    }

    public void setWirelessChimeVolume(int wirelessChimeVolume) {
        this.wirelessChimeVolume = wirelessChimeVolume;
    }

    public String getWirelessChimeSongs() {
        return wirelessChimeSongs;
    }

    public void setWirelessChimeSongs(String wirelessChimeSongs) {
        this.wirelessChimeSongs = wirelessChimeSongs;
    }

    /**
     * Returns the live list. getWirelessChimeSongList().add(x) therefore adds x to this object's
     * state directly, without going through the setter.
     */
    public ArrayList<String> getWirelessChimeSongList() {
        return wirelessChimeSongList;
    }

    /**
     * Stores the caller's list without copying, replacing the initial empty list. Passing null
     * makes later getWirelessChimeSongList calls return null instead of an empty list.
     */
    public void setWirelessChimeSongList(ArrayList<String> wirelessChimeSongList) {
        this.wirelessChimeSongList = wirelessChimeSongList;
    }

    public String getWirelessChimeSelectSong() {
        return wirelessChimeSelectSong;
    }

    public void setWirelessChimeSelectSong(String wirelessChimeSelectSong) {
        this.wirelessChimeSelectSong = wirelessChimeSelectSong;
    }

    public int getMechanicalChimeEnable() {
        return mechanicalChimeEnable;
    }

    public void setMechanicalChimeEnable(int mechanicalChimeEnable) {
        this.mechanicalChimeEnable = mechanicalChimeEnable;
    }

    /**
     * A boolean accessor with the is prefix. Like the other boolean getters here, it returns false
     * until set.
     */
    public boolean isHaveSensor() {
        return haveSensor;
    }

    public void setHaveSensor(boolean haveSensor) {
        this.haveSensor = haveSensor;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    /**
     * The upper-case prefix is kept in the accessor names, matching the field name
     * OTAUpgradeStatus.
     */
    public int getOTAUpgradeStatus() {
        return OTAUpgradeStatus;
    }

    public void setOTAUpgradeStatus(int OTAUpgradeStatus) {
        this.OTAUpgradeStatus = OTAUpgradeStatus;
    }

    public int getOTAUpgradeDownload() {
        return OTAUpgradeDownload;
    }

    public void setOTAUpgradeDownload(int OTAUpgradeDownload) {
        this.OTAUpgradeDownload = OTAUpgradeDownload;
    }

    public int getOTAUpgradeUpdate() {
        return OTAUpgradeUpdate;
    }

    public void setOTAUpgradeUpdate(int OTAUpgradeUpdate) {
        this.OTAUpgradeUpdate = OTAUpgradeUpdate;
    }

    public int getOTAUpgradeTotal() {
        return OTAUpgradeTotal;
    }

    public void setOTAUpgradeTotal(int OTAUpgradeTotal) {
        this.OTAUpgradeTotal = OTAUpgradeTotal;
    }

    public int getMusicVolume() {
        return musicVolume;
    }

    public void setMusicVolume(int musicVolume) {
        this.musicVolume = musicVolume;
    }

    public int getWirelessChimeRepeat() {
        return wirelessChimeRepeat;
    }

    public void setWirelessChimeRepeat(int wirelessChimeRepeat) {
        this.wirelessChimeRepeat = wirelessChimeRepeat;
    }

    public int getCloudEnable() {
        return cloudEnable;
    }

    public void setCloudEnable(int cloudEnable) {
        this.cloudEnable = cloudEnable;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public int getSnoozeInterval() {
        return snoozeInterval;
    }

    public void setSnoozeInterval(int snoozeInterval) {
        this.snoozeInterval = snoozeInterval;
    }

    public String getChimeRingUri() {
        return chimeRingUri;
    }

    public void setChimeRingUri(String chimeRingUri) {
        this.chimeRingUri = chimeRingUri;
    }

    public int getChimeRingVolume() {
        return chimeRingVolume;
    }

    public void setChimeRingVolume(int chimeRingVolume) {
        this.chimeRingVolume = chimeRingVolume;
    }

    public String getChimeMotionUri() {
        return chimeMotionUri;
    }

    public void setChimeMotionUri(String chimeMotionUri) {
        this.chimeMotionUri = chimeMotionUri;
    }

    public int getChimeMotionVolume() {
        return chimeMotionVolume;
    }

    public void setChimeMotionVolume(int chimeMotionVolume) {
        this.chimeMotionVolume = chimeMotionVolume;
    }

    public int getChimeRingType() {
        return chimeRingType;
    }

    public void setChimeRingType(int chimeRingType) {
        this.chimeRingType = chimeRingType;
    }

    public int getAlarmFrequency() {
        return AlarmFrequency;
    }

    /**
     * As with the PIR setters, the lower-case parameter alarmFrequency is distinct from the field
     * AlarmFrequency, which lets the assignment work without "this.".
     */
    public void setAlarmFrequency(int alarmFrequency) {
        AlarmFrequency = alarmFrequency;
    }

    public int getLastCheckTime() {
        return lastCheckTime;
    }

    public void setLastCheckTime(int lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public String getChimePlanList() {
        return chimePlanList;
    }

    public void setChimePlanList(String chimePlanList) {
        this.chimePlanList = chimePlanList;
    }

    public int getSoundLightEnable() {
        return soundLightEnable;
    }

    public void setSoundLightEnable(int soundLightEnable) {
        this.soundLightEnable = soundLightEnable;
    }

    public int getSoundLightType() {
        return soundLightType;
    }

    public void setSoundLightType(int soundLightType) {
        this.soundLightType = soundLightType;
    }

    public int getComDeviceVolume() {
        return comDeviceVolume;
    }

    public void setComDeviceVolume(int comDeviceVolume) {
        this.comDeviceVolume = comDeviceVolume;
    }

    public int getDoublePirStatus() {
        return doublePirStatus;
    }

    public void setDoublePirStatus(int doublePirStatus) {
        this.doublePirStatus = doublePirStatus;
    }

    public int getPirDetLevel() {
        return PirDetLevel;
    }

    /**
     * Relies on the same case difference between parameter and field as setPirDetEnable.
     */
    public void setPirDetLevel(int pirDetLevel) {
        PirDetLevel = pirDetLevel;
    }

    public int getRelayEnable() {
        return relayEnable;
    }

    public void setRelayEnable(int relayEnable) {
        this.relayEnable = relayEnable;
    }

    public int getRemoveProtectEnable() {
        return removeProtectEnable;
    }

    public void setRemoveProtectEnable(int removeProtectEnable) {
        this.removeProtectEnable = removeProtectEnable;
    }

    public int getAbnormalNoiseEnable() {
        return abnormalNoiseEnable;
    }

    public void setAbnormalNoiseEnable(int abnormalNoiseEnable) {
        this.abnormalNoiseEnable = abnormalNoiseEnable;
    }

    public int getWorkMode() {
        return workMode;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public int getAovWorkMode() {
        return aovWorkMode;
    }

    public void setAovWorkMode(int aovWorkMode) {
        this.aovWorkMode = aovWorkMode;
    }

    public int getAntiflicker() {
        return antiflicker;
    }

    public void setAntiflicker(int antiflicker) {
        this.antiflicker = antiflicker;
    }

    public int getMicrophone() {
        return microphone;
    }

    public void setMicrophone(int microphone) {
        this.microphone = microphone;
    }

    public int getSpeaker() {
        return speaker;
    }

    public void setSpeaker(int speaker) {
        this.speaker = speaker;
    }

    /**
     * Returns the field under its underscored name. Renaming the field without renaming these
     * accessors would break the pairing that accessor-based tools rely on.
     */
    public int getRec_audio_en() {
        return rec_audio_en;
    }

    public void setRec_audio_en(int rec_audio_en) {
        this.rec_audio_en = rec_audio_en;
    }

    public int getRgbLightSwitch() {
        return rgbLightSwitch;
    }

    public void setRgbLightSwitch(int rgbLightSwitch) {
        this.rgbLightSwitch = rgbLightSwitch;
    }

    public String getRgbLightColor() {
        return rgbLightColor;
    }

    public void setRgbLightColor(String rgbLightColor) {
        this.rgbLightColor = rgbLightColor;
    }

    public int getRgbLightTimingEnable() {
        return rgbLightTimingEnable;
    }

    public void setRgbLightTimingEnable(int rgbLightTimingEnable) {
        this.rgbLightTimingEnable = rgbLightTimingEnable;
    }

    public String getRgbLightTimingFrom() {
        return rgbLightTimingFrom;
    }

    public void setRgbLightTimingFrom(String rgbLightTimingFrom) {
        this.rgbLightTimingFrom = rgbLightTimingFrom;
    }

    public String getRgbLightTimingTo() {
        return rgbLightTimingTo;
    }

    public void setRgbLightTimingTo(String rgbLightTimingTo) {
        this.rgbLightTimingTo = rgbLightTimingTo;
    }

    public int getRgbLightMode() {
        return rgbLightMode;
    }

    public void setRgbLightMode(int rgbLightMode) {
        this.rgbLightMode = rgbLightMode;
    }

    public int getAuto_update() {
        return auto_update;
    }

    public void setAuto_update(int auto_update) {
        this.auto_update = auto_update;
    }

    public int getSupport_version() {
        return support_version;
    }

    public void setSupport_version(int support_version) {
        this.support_version = support_version;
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

    public int getDeviceOnlineTime() {
        return deviceOnlineTime;
    }

    public void setDeviceOnlineTime(int deviceOnlineTime) {
        this.deviceOnlineTime = deviceOnlineTime;
    }

    public String getPatrolTimeList() {
        return patrolTimeList;
    }

    public void setPatrolTimeList(String patrolTimeList) {
        this.patrolTimeList = patrolTimeList;
    }

    public int getAllAlarmsEnable() {
        return allAlarmsEnable;
    }

    public void setAllAlarmsEnable(int allAlarmsEnable) {
        this.allAlarmsEnable = allAlarmsEnable;
    }

    public String getBellPhone() {
        return bellPhone;
    }

    public void setBellPhone(String bellPhone) {
        this.bellPhone = bellPhone;
    }

    /**
     * Reads homekitEnable, which is declared further down together with deviceIccid and
     * deviceImei. It is 0 until set.
     */
    public int getHomekitEnable() {
        return homekitEnable;
    }

    public void setHomekitEnable(int homekitEnable) {
        this.homekitEnable = homekitEnable;
    }

    public int getWhistleTime() {
        return whistleTime;
    }

    public void setWhistleTime(int whistleTime) {
        this.whistleTime = whistleTime;
    }

    public int getIsVideoSetPwd() {
        return isVideoSetPwd;
    }

    public void setIsVideoSetPwd(int isVideoSetPwd) {
        this.isVideoSetPwd = isVideoSetPwd;
    }

    public String getVideoPwd() {
        return videoPwd;
    }

    public void setVideoPwd(String videoPwd) {
        this.videoPwd = videoPwd;
    }

    public int getIsTimeZoneAuto() {
        return isTimeZoneAuto;
    }

    public void setIsTimeZoneAuto(int isTimeZoneAuto) {
        this.isTimeZoneAuto = isTimeZoneAuto;
    }

    public String getTimeZoneTime() {
        return timeZoneTime;
    }

    public void setTimeZoneTime(String timeZoneTime) {
        this.timeZoneTime = timeZoneTime;
    }

    public String getDeviceIccid() {
        return deviceIccid;
    }

    public void setDeviceIccid(String deviceIccid) {
        this.deviceIccid = deviceIccid;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public int getHumanDetLevel() {
        return humanDetLevel;
    }

    public void setHumanDetLevel(int humanDetLevel) {
        this.humanDetLevel = humanDetLevel;
    }

    /**
     * deviceIccid and deviceImei are independent strings, and both are null until set.
     */
    private String deviceIccid; //设备物联网卡iccid
    private String deviceImei;
    private int homekitEnable;


    public int getAllowedBeDiscovered() {
        return allowedBeDiscovered;
    }

    public void setAllowedBeDiscovered(int allowedBeDiscovered) {
        this.allowedBeDiscovered = allowedBeDiscovered;
    }

    public int getLogoSwitch() {
        return logoSwitch;
    }

    public void setLogoSwitch(int logoSwitch) {
        this.logoSwitch = logoSwitch;
    }

    public int getPlugLowPowerMode() {
        return PlugLowPowerMode;
    }

    public void setPlugLowPowerMode(int plugLowPowerMode) {
        // The parameter plugLowPowerMode and the field PlugLowPowerMode differ only in case, so
        // the bare assignment writes the field.
        PlugLowPowerMode = plugLowPowerMode;
    }

    public int getUploadVideo() {
        return uploadVideo;
    }

    public void setUploadVideo(int uploadVideo) {
        this.uploadVideo = uploadVideo;
    }

    public int getSmartDetEnable() {
        return smartDetEnable;
    }

    public void setSmartDetEnable(int smartDetEnable) {
        this.smartDetEnable = smartDetEnable;
    }

    public int getSmartDetSensitivity() {
        return smartDetSensitivity;
    }

    public void setSmartDetSensitivity(int smartDetSensitivity) {
        this.smartDetSensitivity = smartDetSensitivity;
    }

    public int getSmartDetFrameEnable() {
        return smartDetFrameEnable;
    }

    public void setSmartDetFrameEnable(int smartDetFrameEnable) {
        this.smartDetFrameEnable = smartDetFrameEnable;
    }

    public int getSmartDetPersonEnable() {
        return smartDetPersonEnable;
    }

    public void setSmartDetPersonEnable(int smartDetPersonEnable) {
        this.smartDetPersonEnable = smartDetPersonEnable;
    }

    public int getSmartDetPetEnable() {
        return smartDetPetEnable;
    }

    public void setSmartDetPetEnable(int smartDetPetEnable) {
        this.smartDetPetEnable = smartDetPetEnable;
    }

    public int getSmartDetCarEnable() {
        return smartDetCarEnable;
    }

    public void setSmartDetCarEnable(int smartDetCarEnable) {
        this.smartDetCarEnable = smartDetCarEnable;
    }

    public int getSmartDetPackageEnable() {
        return smartDetPackageEnable;
    }

    public void setSmartDetPackageEnable(int smartDetPackageEnable) {
        this.smartDetPackageEnable = smartDetPackageEnable;
    }

    public int getSmartDetFireEnable() {
        return smartDetFireEnable;
    }

    public void setSmartDetFireEnable(int smartDetFireEnable) {
        this.smartDetFireEnable = smartDetFireEnable;
    }

    public String getSmartDetDeploymentTime() {
        return smartDetDeploymentTime;
    }

    public void setSmartDetDeploymentTime(String smartDetDeploymentTime) {
        this.smartDetDeploymentTime = smartDetDeploymentTime;
    }


    public String getPolygonRoi() {
        return polygonRoi;
    }

    public void setPolygonRoi(String polygonRoi) {
        this.polygonRoi = polygonRoi;
    }

    public String getSmartPolygonRoi() {
        return smartPolygonRoi;
    }

    public void setSmartPolygonRoi(String smartPolygonRoi) {
        this.smartPolygonRoi = smartPolygonRoi;
    }

    public String getPolygonPrivacy() {
        return polygonPrivacy;
    }

    public void setPolygonPrivacy(String polygonPrivacy) {
        this.polygonPrivacy = polygonPrivacy;
    }

    public int getLightSoundSelectSong() {
        return lightSoundSelectSong;
    }

    public void setLightSoundSelectSong(int lightSoundSelectSong) {
        this.lightSoundSelectSong = lightSoundSelectSong;
    }

    public int getPetTrowSound() {
        return petTrowSound;
    }

    public void setPetTrowSound(int petTrowSound) {
        this.petTrowSound = petTrowSound;
    }

    public String getPetFeedPlanList() {
        return petFeedPlanList;
    }

    public void setPetFeedPlanList(String petFeedPlanList) {
        this.petFeedPlanList = petFeedPlanList;
    }

    /**
     * Only sets the boolean. soundSwitchData keeps its previous value, so callers that rely on
     * both must set both.
     */
    public void setSoundSwitch(boolean soundSwitch) {
        this.soundSwitch = soundSwitch;
    }

    public boolean isSoundSwitch() {
        return soundSwitch;
    }

    /**
     * Stores the int form independently of soundSwitch.
     */
    public void setSoundSwitchData(int soundSwitchData) {
        this.soundSwitchData = soundSwitchData;
    }

    public int getSoundSwitchData() {
        return soundSwitchData;
    }

    /**
     * Backed by the package-private shotType field declared further down, so same-package code can
     * change the value without calling setShotType.
     */
    public int getShotType() {
        return shotType;
    }

    public void setShotType(int shotType) {
        this.shotType = shotType;
    }

    public int getShotResolution() {
        return shotResolution;
    }

    public void setShotResolution(int shotResolution) {
        this.shotResolution = shotResolution;
    }

    public int getShotNum() {
        return shotNum;
    }

    public void setShotNum(int shotNum) {
        this.shotNum = shotNum;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getHuntingRecordDuration() {
        return huntingRecordDuration;
    }

    public void setHuntingRecordDuration(int huntingRecordDuration) {
        this.huntingRecordDuration = huntingRecordDuration;
    }

    public int getRecordResolution() {
        return recordResolution;
    }

    public void setRecordResolution(int recordResolution) {
        this.recordResolution = recordResolution;
    }

    public void setOsdStyle(int osdStyle) {
        this.osdStyle = osdStyle;
    }

    public int getOsdStyle() {
        return osdStyle;
    }

    /**
     * Reports only the enable flag. osdStyle keeps its own value whatever this returns.
     */
    public boolean isOsdEnable() {
        return osdEnable;
    }

    public void setOsdEnable(boolean osdEnable) {
        this.osdEnable = osdEnable;
    }


    public int getInfraredLight() {
        return infraredLight;
    }

    public void setInfraredLight(int infraredLight) {
        this.infraredLight = infraredLight;
    }

    public int getTimingShot() {
        return timingShot;
    }

    public void setTimingShot(int timingShot) {
        this.timingShot = timingShot;
    }

    /**
     * monitorTimeSwitch and the monitorTime string are separate. Turning the switch off does not
     * clear the stored time text.
     */
    public boolean isMonitorTimeSwitch() {
        return monitorTimeSwitch;
    }

    public void setMonitorTimeSwitch(boolean monitorTimeSwitch) {
        this.monitorTimeSwitch = monitorTimeSwitch;
    }

    public String getMonitorTime() {
        return monitorTime;
    }

    public void setMonitorTime(String monitorTime) {
        this.monitorTime = monitorTime;
    }

    public int getHuntingDoublePir() {
        return huntingDoublePir;
    }

    public void setHuntingDoublePir(int huntingDoublePir) {
        this.huntingDoublePir = huntingDoublePir;
    }

    public int getPirTriggerInterval() {
        return pirTriggerInterval;
    }

    public void setPirTriggerInterval(int pirTriggerInterval) {
        this.pirTriggerInterval = pirTriggerInterval;
    }

    /**
     * Returns the combined string exactly as it was stored, or null if it was never set.
     */
    public String getWifiAccountAndPassword() {
        return wifiAccountAndPassword;
    }

    public void setWifiAccountAndPassword(String wifiAccountAndPassword) {
        this.wifiAccountAndPassword = wifiAccountAndPassword;
    }

    public String getAiSmartDetect() {
        return aiSmartDetect;
    }

    public void setAiSmartDetect(String aiSmartDetect) {
        this.aiSmartDetect = aiSmartDetect;
    }

    public boolean isKeyVoiceSwitch() {
        return keyVoiceSwitch;
    }

    public void setKeyVoiceSwitch(boolean keyVoiceSwitch) {
        this.keyVoiceSwitch = keyVoiceSwitch;
    }

    public boolean isBleSwitch() {
        return bleSwitch;
    }

    public void setBleSwitch(boolean bleSwitch) {
        this.bleSwitch = bleSwitch;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    public boolean isRestoreFactory() {
        return restoreFactory;
    }

    public void setRestoreFactory(boolean restoreFactory) {
        this.restoreFactory = restoreFactory;
    }

    /**
     * The timingShotSwitch boolean and the timingShot int are kept apart. Setting one leaves the
     * other as it was.
     */
    public boolean isTimingShotSwitch() {
        return timingShotSwitch;
    }

    public void setTimingShotSwitch(boolean timingShotSwitch) {
        this.timingShotSwitch = timingShotSwitch;
    }

    public boolean isPowerUpPasswordEnable() {
        return powerUpPasswordEnable;
    }

    public void setPowerUpPasswordEnable(boolean powerUpPasswordEnable) {
        this.powerUpPasswordEnable = powerUpPasswordEnable;
    }

    /**
     * Package-private and declared between its accessors and those of powerUpPassword. It defaults
     * to false regardless of whether a password string has been stored.
     */
    boolean powerUpPasswordEnable;

    public String getPowerUpPassword() {
        return powerUpPassword;
    }

    public void setPowerUpPassword(String powerUpPassword) {
        this.powerUpPassword = powerUpPassword;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setTurnOffWifiDuration(int turnOffWifiDuration) {
        this.turnOffWifiDuration = turnOffWifiDuration;
    }

    public int getTurnOffWifiDuration() {
        return turnOffWifiDuration;
    }

    /**
     * These package-private ints back the shot, frame-rate and record-duration accessors above.
     * All start at 0.
     */
    int shotNum;
    int shotResolution;
    int shotType;
    int frameRate;


    int huntingRecordDuration; //视频时间
    int huntingDoublePir;
    int pirTriggerInterval;

    int infraredLight;
    int timingShot;
    /**
     * These package-private booleans start false. restoreFactory here and deviceIsReset below are
     * distinct fields with no code linking them.
     */
    boolean timingShotSwitch;
    boolean restoreFactory;
    String syncTime;
    boolean monitorTimeSwitch;
    String monitorTime;
    int turnOffWifiDuration;
    int language;
    boolean pictureReversalSwitch;
    /**
     * email, phone and deviceName are private strings that stay null until their setters are
     * called.
     */
    private String email;
    private String phone;
    private String deviceName;
    private int deviceIsReset;
    private String deviceWifiInfo;

    /**
     * Only flips this boolean. mirrorEnable is a separate field and is not touched here.
     */
    public void setPictureReversalSwitch(boolean pictureReversalSwitch) {
        this.pictureReversalSwitch = pictureReversalSwitch;
    }

    public boolean isPictureReversalSwitch() {
        return pictureReversalSwitch;
    }

    public int getImageQuantity() {
        return imageQuantity;
    }

    public void setImageQuantity(int imageQuantity) {
        this.imageQuantity = imageQuantity;
    }

    public int getVideoQuantity() {
        return videoQuantity;
    }

    public void setVideoQuantity(int videoQuantity) {
        this.videoQuantity = videoQuantity;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceIsReset() {
        return deviceIsReset;
    }

    public void setDeviceIsReset(int deviceIsReset) {
        this.deviceIsReset = deviceIsReset;
    }

    public int getPetDogAlarm() {
        return petDogAlarm;
    }

    public void setPetDogAlarm(int petDogAlarm) {
        this.petDogAlarm = petDogAlarm;
    }

    public String getDeviceWifiInfo() {
        return deviceWifiInfo;
    }

    public void setDeviceWifiInfo(String deviceWifiInfo) {
        this.deviceWifiInfo = deviceWifiInfo;
    }


    /**
     * Reads the capitalized field PetAlarmEnable. It is distinct from petDogAlarm, which has its
     * own accessors.
     */
    public int getPetAlarmEnable() {
        return PetAlarmEnable;
    }

    public void setPetAlarmEnable(int petAlarmEnable) {
        // Works because the lower-case parameter petAlarmEnable does not shadow the field
        // PetAlarmEnable.
        PetAlarmEnable = petAlarmEnable;
    }

    public int getLowThresholdNum() {
        return lowThresholdNum;
    }

    public void setLowThresholdNum(int lowThresholdNum) {
        this.lowThresholdNum = lowThresholdNum;
    }

    public int getFullTimeFrameRate() {
        return fullTimeFrameRate;
    }

    public void setFullTimeFrameRate(int fullTimeFrameRate) {
        this.fullTimeFrameRate = fullTimeFrameRate;
    }

    public int getSimIndex() {
        return simIndex;
    }

    public void setSimIndex(int simIndex) {
        this.simIndex = simIndex;
    }

    public String getSimMsg() {
        return simMsg;
    }

    public void setSimMsg(String simMsg) {
        this.simMsg = simMsg;
    }

    /**
     * simIndex defaults to 0. simMsg is explicitly set to null, which is the same as the String
     * default.
     */
    private int simIndex;
    private String simMsg=null;

    public int getAovRecordDelay() {
        return aovRecordDelay;
    }

    public void setAovRecordDelay(int aovRecordDelay) {
        this.aovRecordDelay = aovRecordDelay;
    }

    public int getAovComplementaryDistance() {
        return aovComplementaryDistance;
    }

    public void setAovComplementaryDistance(int aovComplementaryDistance) {
        this.aovComplementaryDistance = aovComplementaryDistance;
    }

    public int getAovNightMode() {
        return aovNightMode;
    }

    public void setAovNightMode(int aovNightMode) {
        this.aovNightMode = aovNightMode;
    }

    public int getMusicTime() {
        return musicTime;
    }

    public void setMusicTime(int musicTime) {
        this.musicTime = musicTime;
    }

    public int getMusicCyclical() {
        return musicCyclical;
    }

    public void setMusicCyclical(int musicCyclical) {
        this.musicCyclical = musicCyclical;
    }

    /**
     * Both music fields start at 0 and are set independently through the accessors just above.
     */
    private int musicTime;
    private int musicCyclical;


}
