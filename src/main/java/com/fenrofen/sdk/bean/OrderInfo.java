/*
 * Holds one order's payment and service-period details, filled field by field through setters. It
 * implements Serializable so an instance can be written as a whole. payStatus starts at -1, which
 * is none of the values listed in its comment, so a reader can tell that the status was never set.
 * The monetary amount is a BigDecimal, so decimal amounts are kept exactly instead of being
 * rounded as double values.
 */
package com.fenrofen.sdk.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderInfo implements Serializable {
    private int packageAiType;
    /**
     * Can be null until set. Compare values with compareTo rather than equals, because equals also
     * compares the scale, so 1.0 and 1.00 are not equal.
     */
    private BigDecimal payMoney;
    private int storageTime;
    private int serverTime;//付款成功用 payStatus==1
    private String mealType;//付款成功用 payStatus==1
    /**
     * Defaults to -1, so an order whose status was never assigned does not count as unpaid (0).
     */
    private int payStatus = -1;//支付続态0未支付、1已支付、2支付失败
    /**
     * Stored as longs next to the int serverTime field. Nothing in this class checks that the
     * start time comes before the end time.
     */
    private long serverStartTime;
    private long serverEndTime;
    private String deviceID;
    private String orderNum;
    private String userID;
    private String payUrl;
    private int bindDeviceNum;
    private String createDate;
    /**
     * The field name is capitalized, so the setter below assigns it without "this.".
     */
    private String LeastTime;
    private String payDate;
    /**
     * 谷歌 货币符号
     */
    private String currencySymbol;


    /**
     * Defaults to false when nothing sets it.
     */
    private  boolean subscription;//是否是订阅 true 用户购买为自动续费


    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public int getBindDeviceNum() {
        return bindDeviceNum;
    }

    public void setBindDeviceNum(int bindDeviceNum) {
        this.bindDeviceNum = bindDeviceNum;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getLeastTime() {
        return LeastTime;
    }

    /**
     * Assigns the field by its capitalized name. The parameter has a lowercase name, so there is
     * no shadowing.
     */
    public void setLeastTime(String leastTime) {
        LeastTime = leastTime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public BigDecimal getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(BigDecimal payMoney) {
        this.payMoney = payMoney;
    }

    public int getPayStatus() {
        return payStatus;
    }

    /**
     * Any int is accepted without a range check, so values outside -1 to 2 are stored as they are.
     */
    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getServerTime() {
        return serverTime;
    }

    public void setServerTime(int serverTime) {
        this.serverTime = serverTime;
    }

    public long getServerStartTime() {
        return serverStartTime;
    }

    public void setServerStartTime(long serverStartTime) {
        this.serverStartTime = serverStartTime;
    }

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public long getServerEndTime() {
        return serverEndTime;
    }

    public void setServerEndTime(long serverEndTime) {
        this.serverEndTime = serverEndTime;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getStorageTime() {
        return storageTime;
    }

    public void setStorageTime(int storageTime) {
        this.storageTime = storageTime;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public int getPackageAiType() {
        return packageAiType;
    }

    public void setPackageAiType(int packageAiType) {
        this.packageAiType = packageAiType;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }
}
