/*
 * Holds server addresses and configuration values with a cache end time, and carries them between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor have to stay in
 * step field by field.
 */
package com.fenrofen.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This has the same structure as FenrofenIotInfo: a Parcel round trip plus a shallow clone over
 * Strings and ints only.
 */
public class RedirectInfo implements Parcelable, Cloneable{

	private long cacheEndTime;
	private String apiServer;
	private String logServer;
	private String logConfig;
	private String audioServer;
	private int supportClient;
	private String logServerNew;
	/**
	 * Like supportClient, this int is written and read between string fields, so where it sits in
	 * the parcel sequence matters.
	 */
	private int devVersionCache;


	public long getCacheEndTime() {
		return this.cacheEndTime;
	}
	public void setCacheEndTime(long cacheEndTime) {
		this.cacheEndTime = cacheEndTime;
	}
	public String getApiServer() {
		return this.apiServer;
	}
	public void setApiServer(String apiServer) {
		this.apiServer = apiServer;
	}
	public String getLogServer() {
		return this.logServer;
	}
	public void setLogServer(String logServer) {
		this.logServer = logServer;
	}
	public String getLogConfig() {
		return this.logConfig;
	}
	public void setLogConfig(String logConfig) {
		this.logConfig = logConfig;
	}

	public String getAudioServer() {
		return audioServer;
	}

	public void setAudioServer(String audioServer) {
		this.audioServer = audioServer;
	}

	public int getSupportClient() {
		return this.supportClient;
	}
	public void setSupportClient(int supportClient) {
		this.supportClient = supportClient;
	}

	public String getLogServerNew() {
		return logServerNew;
	}

	public void setLogServerNew(String logServerNew) {
		this.logServerNew = logServerNew;
	}

	public int getDevVersionCache() {
		return devVersionCache;
	}

	public void setDevVersionCache(int devVersionCache) {
		this.devVersionCache = devVersionCache;
	}

	/**
	 * Shallow copy through Object.clone. The fields are Strings and primitives, so the copy and
	 * the original can be reassigned independently. Returns null only if
	 * CloneNotSupportedException is caught.
	 */
	@Override
	public Object clone()
	{
		RedirectInfo redirectInfo = null;
		try {
			redirectInfo = (RedirectInfo)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return redirectInfo;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeLong(cacheEndTime);
		parcel.writeString(apiServer);
		parcel.writeString(logServer);
		parcel.writeString(logConfig);
		parcel.writeString(audioServer);
		parcel.writeInt(supportClient);
		parcel.writeString(logServerNew);
		parcel.writeInt(devVersionCache);
	}

	/**
	 * Reads in the same order that writeToParcel writes. CREATOR calls this constructor when
	 * rebuilding an instance.
	 */
	protected RedirectInfo(Parcel in) {
		cacheEndTime = in.readLong();
		apiServer = in.readString();
		logServer = in.readString();
		logConfig = in.readString();
		audioServer = in.readString();
		supportClient = in.readInt();
		logServerNew = in.readString();
		devVersionCache = in.readInt();
	}

	public RedirectInfo(){

	}

	/**
	 * Parcel readers find this public static field by reflection. It rebuilds a single instance
	 * from a Parcel or creates an array of the requested size.
	 */
	public static final Parcelable.Creator<RedirectInfo> CREATOR = new Creator<RedirectInfo>() {
		@Override
		public RedirectInfo createFromParcel(Parcel source) {
			return new RedirectInfo(source);
		}

		@Override
		public RedirectInfo[] newArray(int size) {
			return new RedirectInfo[size];
		}
	};
}
