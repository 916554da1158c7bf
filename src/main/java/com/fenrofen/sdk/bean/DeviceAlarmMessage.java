/*
 * Holds one alarm or event message as a plain mutable value: private fields, each read and
 * replaced through a getter and setter pair with no checks or derived values. The only behaviour
 * beyond field access is addUrl, which appends to the same list that getUrList returns. List
 * fields are handed out and stored by reference, so a caller that changes a returned list, or
 * keeps using a list it passed in, shares that state with the message. The class is Serializable,
 * so every field, list elements included, is written by Java serialization.
 */
package com.fenrofen.sdk.bean;

import com.fenrofen.sdk.VideoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding, removing
 * or retyping a field changes it, and instances serialized before such a change then fail to
 * deserialize with InvalidClassException.
 */
public class DeviceAlarmMessage implements Serializable {

    /**
     * Primitive fields start at 0 or false, so an unset ID such as msgID reads the same as a real
     * value of 0.
     */
    private long userID;
    private long msgID;
    private long userIDS;
    private String relayLicenseID;
    private String createDate;
    private String tumbnailPic;

    private String decibel;

    private String isRead;
    private int msgTypeID;
    private long deviceID;
    private String imgUrl;
    private int cloudImgType;
    private String imageUrl;
    /**
     * imageUrl1 and imageUrl2 start as empty strings, while imageUrl and imgUrl start as null, so
     * only these two can take string calls without a null check, and only until a setter stores
     * null.
     */
    private String imageUrl1 = "";
    private String imageUrl2 = "";
    private String callbackUser;
    private String faceName;
    private int delMsgFlag;
    private String aiInfo;
    private int channel;
    private String eventTime;
    private int imageAlertType;
    private long historyEventEnable;
    private int eventType;
    private int cloudType;
    private int videoDuration;
    private String createDateReverse;
    /**
     * The lists here are created empty at construction, so a new message can be iterated or
     * appended to without a null check; aiVideoInfoList is the exception.
     */
    private List<String> urList = new ArrayList<>();
    private List<String> urList2 = new ArrayList<>();
    /**
     * VideoInfo, AiInfo and AiVideoInfo elements are serialized along with the message, so writing
     * a message whose list holds an element that is not Serializable throws
     * NotSerializableException.
     */
    private List<VideoInfo> videoUrl = new ArrayList<>();
    private boolean issecret;
    private List<AiInfo> aiInfoList = new ArrayList<>();
    private String deviceUuid;
    private boolean isFromServer;
    private List<String> aiInfoTypeList = new ArrayList<>();
    /**
     * This list starts as null and stays null until setAiVideoInfoList is called, so readers of
     * getAiVideoInfoList must check for null before iterating.
     */
    private List<AiVideoInfo> aiVideoInfoList;
    private String aiVideoInfo;
    private String storageType;
    //系统事件默认图片
    private String defaultImage;

    public String getCallbackUser() {
        return callbackUser;
    }

    public void setCallbackUser(String callbackUser) {
        this.callbackUser = callbackUser;
    }

    public String getFaceName() {
        return faceName;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    public int getCloudImgType() {
        return cloudImgType;
    }

    public void setCloudImgType(int cloudImgType) {
        this.cloudImgType = cloudImgType;
    }

    public long getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getImageAlertType() {
        return imageAlertType;
    }

    public void setImageAlertType(int imageAlertType) {
        this.imageAlertType = imageAlertType;
    }

    public int getMsgTypeID() {
        return msgTypeID;
    }

    public void setMsgTypeID(int msgTypeID) {
        this.msgTypeID = msgTypeID;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public long getUserIDS() {
        return userIDS;
    }

    public void setUserIDS(long userIDS) {
        this.userIDS = userIDS;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public long getMsgID() {
        return msgID;
    }

    public void setMsgID(long msgID) {
        this.msgID = msgID;
    }

    public int getDelMsgFlag() {
        return delMsgFlag;
    }

    public void setDelMsgFlag(int delMsgFlag) {
        this.delMsgFlag = delMsgFlag;
    }

    /**
     * Returns the live list, not a copy, so the caller's changes and the entries addUrl appends
     * are seen through both.
     */
    public List<String> getUrList() {
        return urList;
    }

    /**
     * Replaces the list that addUrl appends to with the caller's own list; storing null makes a
     * later addUrl throw NullPointerException.
     */
    public void setUrList(List<String> urList) {
        this.urList = urList;
    }

    public List<String> getUrList2() {
        return urList2;
    }

    public void setUrList2(List<String> urList2) {
        this.urList2 = urList2;
    }

    public String getAiInfo() {
        return aiInfo;
    }

    public void setAiInfo(String aiInfo) {
        this.aiInfo = aiInfo;
    }

    public List<AiInfo> getAiInfoList() {
        return aiInfoList;
    }

    public void setAiInfoList(List<AiInfo> aiInfoList) {
        this.aiInfoList = aiInfoList;
    }

    public List<String> getAiInfoTypeList() {
        return aiInfoTypeList;
    }

    public void setAiInfoTypeList(List<String> aiInfoTypeList) {
        this.aiInfoTypeList = aiInfoTypeList;
    }

    public boolean isIssecret() {
        return issecret;
    }

    public void setIssecret(boolean issecret) {
        this.issecret = issecret;
    }

    /**
     * Appends each element of urls to urList in array order, keeping duplicates and null entries:
     * urList [a] plus {b, a} gives [a, b, a]. An empty array leaves the list unchanged, and a null
     * array throws NullPointerException. It writes through whatever list setUrList last stored, so
     * a list that rejects add makes it throw UnsupportedOperationException.
     */
    public void addUrl(String[] urls) {
        for (String s : urls) {
            urList.add(s);
        }

    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setTumbnailPic(String tumbnailPic) {
        this.tumbnailPic = tumbnailPic;
    }

    public String getTumbnailPic() {
        return tumbnailPic;
    }

    public String getDecibel() {
        return decibel;
    }

    public void setDecibel(String decibel) {
        this.decibel = decibel;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public void setImageUrl1(String imageUrl1) {
        this.imageUrl1 = imageUrl1;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public String getRelayLicenseID() {
        return relayLicenseID;
    }

    public void setRelayLicenseID(String relayLicenseID) {
        this.relayLicenseID = relayLicenseID;
    }

    public String getCreateDateReverse() {
        return createDateReverse;
    }

    public void setCreateDateReverse(String createDateReverse) {
        this.createDateReverse = createDateReverse;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;

    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public List<VideoInfo> getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(List<VideoInfo> videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getCloudType() {
        return cloudType;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getHistoryEventEnable() {
        return historyEventEnable;
    }

    public void setHistoryEventEnable(long historyEventEnable) {
        this.historyEventEnable = historyEventEnable;
    }

    public List<AiVideoInfo> getAiVideoInfoList() {
        return aiVideoInfoList;
    }

    public void setAiVideoInfoList(List<AiVideoInfo> aiVideoInfoList) {
        this.aiVideoInfoList = aiVideoInfoList;
    }

    public String getAiVideoInfo() {
        return aiVideoInfo;
    }

    public void setAiVideoInfo(String aiVideoInfo) {
        this.aiVideoInfo = aiVideoInfo;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    public String getDefaultImage() {
        return defaultImage;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public boolean isFromServer() {
        return isFromServer;
    }

    /**
     * The is and set pair names the bean property fromServer, while the field keeps its is prefix;
     * the assignment needs no this qualifier because the parameter name differs from the field.
     */
    public void setFromServer(boolean fromServer) {
        isFromServer = fromServer;
    }
}
