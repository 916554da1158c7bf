/*
 * Serializable holder for a device's cloud-storage status, its trial and discount fields, and the
 * packages on offer. Alongside allPackageList, the packages sit in event and continue lists, each
 * split again into subscribe, month, quarter and year lists. Every list starts empty, each getter
 * hands out the live list, and each setter swaps in the caller's list. A caller adding to a
 * getter's result therefore writes into this object. The class does no grouping itself, so keeping
 * the lists consistent with each other rests with whoever fills them.
 */
package com.fenrofen.sdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CloudPackageInfo implements Serializable {

    private int cloudStatus;
    private String storageTime;
    /**
     * Trial state is kept twice: this int, and the isTrialCloud boolean below. setTrialCloud is
     * overloaded by argument type, so setTrialCloud(1) writes the int and setTrialCloud(true)
     * writes the boolean; neither updates the other.
     */
    private int trialCloud;
    private String tryTime;
    private String tryUnit;
    private boolean isTrialCloud;
    /**
     * A long whose unit this class does not fix or check.
     */
    private long dueDate;
    //折扣相关
    private boolean discountSale;
    /**
     * Like discountMilliSeconds, this long is stored as given and is not checked against
     * discountSale.
     */
    private long discountExpirationDate;
    private long discountMilliSeconds;
    /**
     * Java serialization of this object throws NotSerializableException if any SubscriptionStatus
     * or ServicePackageBean held in these lists is not serializable at runtime.
     */
    private List<SubscriptionStatus> subscriptionStatusList = new ArrayList<>();

    //云存储
    private List<ServicePackageBean> allPackageList = new ArrayList<>();
    private List<ServicePackageBean> eventPackageList = new ArrayList<>();
    private List<ServicePackageBean> eventSubscribeList = new ArrayList<>();
    private List<ServicePackageBean> eventMonthList = new ArrayList<>();
    private List<ServicePackageBean> eventQuarterList = new ArrayList<>();
    private List<ServicePackageBean> eventYearList = new ArrayList<>();
    private List<ServicePackageBean> continuePackageList = new ArrayList<>();
    private List<ServicePackageBean> continueSubscribeList = new ArrayList<>();
    private List<ServicePackageBean> continueMonthList = new ArrayList<>();
    private List<ServicePackageBean> continueQuarterList = new ArrayList<>();
    private List<ServicePackageBean> continueYearList = new ArrayList<>();

    public int getCloudStatus() {
        return cloudStatus;
    }

    public void setCloudStatus(int cloudStatus) {
        this.cloudStatus = cloudStatus;
    }

    public String getStorageTime() {
        return storageTime;
    }

    public void setStorageTime(String storageTime) {
        this.storageTime = storageTime;
    }

    public String getTryTime() {
        return tryTime;
    }

    public void setTryTime(String tryTime) {
        this.tryTime = tryTime;
    }

    public long getDueDate() {
        return dueDate;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * Named getDiscountSale rather than isDiscountSale, and returns the primitive flag, false by
     * default.
     */
    public boolean getDiscountSale() {
        return discountSale;
    }

    public void setDiscountSale(boolean discountSale) {
        this.discountSale = discountSale;
    }

    public long getDiscountExpirationDate() {
        return discountExpirationDate;
    }

    public void setDiscountExpirationDate(long discountExpirationDate) {
        this.discountExpirationDate = discountExpirationDate;
    }

    public long getDiscountMilliSeconds() {
        return discountMilliSeconds;
    }

    public void setDiscountMilliSeconds(long discountMilliSeconds) {
        this.discountMilliSeconds = discountMilliSeconds;
    }

    public String getTryUnit() {
        return tryUnit;
    }

    public void setTryUnit(String tryUnit) {
        this.tryUnit = tryUnit;
    }

    /**
     * Returns the boolean field, while getTrialCloud below returns the separate int.
     */
    public boolean isTrialCloud() {
        return isTrialCloud;
    }

    public void setTrialCloud(boolean trialCloud) {
        isTrialCloud = trialCloud;
    }

    public int getTrialCloud() {
        return trialCloud;
    }

    public void setTrialCloud(int trialCloud) {
        this.trialCloud = trialCloud;
    }

    public List<SubscriptionStatus> getSubscriptionStatusList() {
        return subscriptionStatusList;
    }

    /**
     * Replaces the list reference; passing null makes the getter return null afterwards, since no
     * empty default is restored.
     */
    public void setSubscriptionStatusList(List<SubscriptionStatus> subscriptionStatus) {
        this.subscriptionStatusList = subscriptionStatus;
    }

    public List<ServicePackageBean> getAllPackageList() {
        return allPackageList;
    }

    /**
     * Holds every package, kept separately from the event and continue lists and not derived from
     * them.
     */
    public void setAllPackageList(List<ServicePackageBean> allPackageList) {
        this.allPackageList = allPackageList;
    }

    public List<ServicePackageBean> getEventPackageList() {
        return eventPackageList;
    }

    public void setEventPackageList(List<ServicePackageBean> eventPackageList) {
        this.eventPackageList = eventPackageList;
    }

    public List<ServicePackageBean> getContinuePackageList() {
        return continuePackageList;
    }

    public void setContinuePackageList(List<ServicePackageBean> continuePackageList) {
        this.continuePackageList = continuePackageList;
    }

    public List<ServicePackageBean> getEventSubscribeList() {
        return eventSubscribeList;
    }

    public void setEventSubscribeList(List<ServicePackageBean> eventSubscribeList) {
        this.eventSubscribeList = eventSubscribeList;
    }

    public List<ServicePackageBean> getEventMonthList() {
        return eventMonthList;
    }

    public void setEventMonthList(List<ServicePackageBean> eventMonthList) {
        this.eventMonthList = eventMonthList;
    }

    public List<ServicePackageBean> getEventQuarterList() {
        return eventQuarterList;
    }

    public void setEventQuarterList(List<ServicePackageBean> eventQuarterList) {
        this.eventQuarterList = eventQuarterList;
    }

    public List<ServicePackageBean> getEventYearList() {
        return eventYearList;
    }

    public void setEventYearList(List<ServicePackageBean> eventYearList) {
        this.eventYearList = eventYearList;
    }

    public List<ServicePackageBean> getContinueSubscribeList() {
        return continueSubscribeList;
    }

    public void setContinueSubscribeList(List<ServicePackageBean> continueSubscribeList) {
        this.continueSubscribeList = continueSubscribeList;
    }

    public List<ServicePackageBean> getContinueMonthList() {
        return continueMonthList;
    }

    public void setContinueMonthList(List<ServicePackageBean> continueMonthList) {
        this.continueMonthList = continueMonthList;
    }

    public List<ServicePackageBean> getContinueQuarterList() {
        return continueQuarterList;
    }

    public void setContinueQuarterList(List<ServicePackageBean> continueQuarterList) {
        this.continueQuarterList = continueQuarterList;
    }

    public List<ServicePackageBean> getContinueYearList() {
        return continueYearList;
    }

    public void setContinueYearList(List<ServicePackageBean> continueYearList) {
        this.continueYearList = continueYearList;
    }
}
