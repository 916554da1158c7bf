/*
 * Serializable holder of the logged-in account. UserRequestManager reads apiServer to choose the
 * base URL, and reads userID and userToken for its request headers. clone gives a field-by-field
 * copy.
 */
package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * The logged-in camera account: ids, token, servers, login time and which MQTT platform it uses.
 */
public class UserInfo implements Serializable, Cloneable {
    private String clientID;
    /**
     * Sent as the userToken header; null is sent as "".
     */
    private String userToken;
    /**
     * Sent as a decimal userID header, and reads 0 until set.
     */
    private long userID;
    private String userAccount;
    /**
     * Kept as text, so its format is whatever the server sent.
     */
    private String loginTime;
    private int iotType;
    /**
     * Used by UserRequestManager.base only when neither null nor empty.
     */
    private String apiServer;
    private String logServer;
    private String countryCode;
    /**
     * Separate from FenrofenSmartSdk.partnerId, which is the value the request headers carry.
     */
    private String partnerId;

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public int getIotType() {
        return iotType;
    }

    public void setIotType(int iotType) {
        this.iotType = iotType;
    }

    public String getApiServer() {
        return apiServer;
    }

    public void setApiServer(String apiServer) {
        this.apiServer = apiServer;
    }

    public String getLogServer() {
        return logServer;
    }

    public void setLogServer(String logServer) {
        this.logServer = logServer;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * Shallow copy; every field is a String or a primitive, so the copy's setters never reach the
     * original.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
