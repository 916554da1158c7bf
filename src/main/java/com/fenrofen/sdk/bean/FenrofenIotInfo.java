/*
 * Holds a set of connection and signing settings and can move them between Android components as a
 * Parcelable. It can also copy them with clone. writeToParcel and the Parcel constructor must
 * handle the ten fields in exactly the same order and with the same types, or values will land in
 * the wrong fields.
 */
package com.fenrofen.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FenrofenIotInfo implements Parcelable, Cloneable {

    private long cacheEndTime;
    private String fenrofenMqttHost;
    private String fenrofenMqttPort;
    private String fenrofenMqttSignature;
    private String fenrofenPlatOpenApiServer;
    private String fenrofenPlatDomain;
    private String fenrofenPlatSignature;
    private String accessKey;
    private String accessId;
    private int aliIotEnable;

    public long getCacheEndTime() {
        return this.cacheEndTime;
    }

    public void setCacheEndTime(long cacheEndTime) {
        this.cacheEndTime = cacheEndTime;
    }

    public String getFenrofenMqttHost() {
        return this.fenrofenMqttHost;
    }

    public void setFenrofenMqttHost(String fenrofenMqttHost) {
        this.fenrofenMqttHost = fenrofenMqttHost;
    }

    public String getFenrofenMqttPort() {
        return this.fenrofenMqttPort;
    }

    public void setFenrofenMqttPort(String fenrofenMqttPort) {
        this.fenrofenMqttPort = fenrofenMqttPort;
    }

    public String getFenrofenPlatOpenApiServer() {
        return this.fenrofenPlatOpenApiServer;
    }

    public void setFenrofenPlatOpenApiServer(String fenrofenPlatOpenApiServer) {
        this.fenrofenPlatOpenApiServer = fenrofenPlatOpenApiServer;
    }

    public String getFenrofenPlatDomain() {
        return this.fenrofenPlatDomain;
    }

    public void setFenrofenPlatDomain(String fenrofenPlatDomain) {
        this.fenrofenPlatDomain = fenrofenPlatDomain;
    }

    public String getFenrofenMqttSignature() {
        return this.fenrofenMqttSignature;
    }

    public void setFenrofenMqttSignature(String fenrofenMqttSignature) {
        this.fenrofenMqttSignature = fenrofenMqttSignature;
    }

    public String getFenrofenPlatSignature() {
        return this.fenrofenPlatSignature;
    }

    public void setFenrofenPlatSignature(String fenrofenPlatSignature) {
        this.fenrofenPlatSignature = fenrofenPlatSignature;
    }

    public String getAccessKey() {
        return this.accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getAccessId() {
        return this.accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public int getAliIotEnable() {
        return this.aliIotEnable;
    }

    public void setAliIotEnable(int aliIotEnable) {
        this.aliIotEnable = aliIotEnable;
    }

    /**
     * Uses Object.clone for a field-by-field shallow copy. Every field is a String or a primitive,
     * so changing a field on the copy does not affect the original. If CloneNotSupportedException
     * were thrown, the stack trace is printed and null is returned.
     */
    @Override
    public Object clone() {
        FenrofenIotInfo mti = null;
        try {
            mti = (FenrofenIotInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return mti;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(cacheEndTime);
        parcel.writeString(fenrofenMqttHost);
        parcel.writeString(fenrofenMqttPort);
        parcel.writeString(fenrofenMqttSignature);
        parcel.writeString(fenrofenPlatOpenApiServer);
        parcel.writeString(fenrofenPlatDomain);
        parcel.writeString(fenrofenPlatSignature);
        parcel.writeString(accessKey);
        parcel.writeString(accessId);
        parcel.writeInt(aliIotEnable);
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Only CREATOR calls this
     * constructor.
     */
    protected FenrofenIotInfo(Parcel in) {
        cacheEndTime = in.readLong();
        fenrofenMqttHost = in.readString();
        fenrofenMqttPort = in.readString();
        fenrofenMqttSignature = in.readString();
        fenrofenPlatOpenApiServer = in.readString();
        fenrofenPlatDomain = in.readString();
        fenrofenPlatSignature = in.readString();
        accessKey = in.readString();
        accessId = in.readString();
        aliIotEnable = in.readInt();
    }

    public FenrofenIotInfo() {

    }

    /**
     * Android's Parcel machinery needs this static CREATOR field to rebuild instances and arrays
     * of this type.
     */
    public static final Creator<FenrofenIotInfo> CREATOR = new Creator<FenrofenIotInfo>() {

        @Override
        public FenrofenIotInfo createFromParcel(Parcel source) {
            return new FenrofenIotInfo(source);
        }

        @Override
        public FenrofenIotInfo[] newArray(int size) {
            return new FenrofenIotInfo[size];
        }
    };
}
