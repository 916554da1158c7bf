/*
 * Read-only value type that MrNativeBle.parseAd takes as its first argument. It holds a version,
 * two flags, a serial string, a mode int and reserved bytes, and exposes them only through
 * getters. Instances can cross Android component boundaries as a Parcelable, go through Java
 * serialization, compare by content and be shallow-copied with clone.
 */
package com.fenrofen.ble;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class MrNativeBleAd implements Serializable, Parcelable, Cloneable {
	/** 协议版本 profile version */
	private int version;
	/** 支持蓝牙添加设备profile */
	private boolean supportBtAddDevice;
	/** 是否有注册用户profile*/
	private boolean hasOwner;
	private String sn;
	/** 蓝牙网络配网模式*/
	private int btWifiMode;
	/** 保留数据*/
	private byte[] reserved;
	
	public MrNativeBleAd(){		
	}
	

	/**
	 * Reads fields in exactly the order writeToParcel writes them: int, two bytes, string, int,
	 * byte array. Any change to one method must be mirrored in the other, or every later field is
	 * misread.
	 */
	protected MrNativeBleAd(Parcel in) {
		version = in.readInt();
		supportBtAddDevice = in.readByte() != 0;
		hasOwner = in.readByte() != 0;
		sn = in.readString();
		btWifiMode = in.readInt();
		reserved = in.createByteArray();
	}

	public int getVersion() {
		return version;
	}

	public boolean isSupportBtAddDevice() {
		return supportBtAddDevice;
	}

	public boolean isHasOwner() {
		return hasOwner;
	}

	public String getSn() {
		return sn;
	}

	public int getBtWifiMode() {
		return btWifiMode;
	}

	/**
	 * Returns the internal array itself, so a caller's writes change this object and its equals
	 * and hashCode results.
	 */
	public byte[] getReserved() {
		return reserved;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		MrNativeBleAd that = (MrNativeBleAd) o;
		// The reserved arrays are compared element by element with Arrays.equals, so two ads with
		// separate but identical byte arrays are equal.
		return version == that.version && supportBtAddDevice == that.supportBtAddDevice
				&& hasOwner == that.hasOwner && btWifiMode == that.btWifiMode
				&& Objects.equals(sn, that.sn) && Arrays.equals(reserved, that.reserved);
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode is mixed in separately because Objects.hash would hash the array by
		// identity, and equal ads must give equal hashes.
		int result = Objects.hash(version, supportBtAddDevice, hasOwner, sn, btWifiMode);
		result = 31 * result + Arrays.hashCode(reserved);
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(version);
		dest.writeByte((byte) (supportBtAddDevice ? 1 : 0));
		dest.writeByte((byte) (hasOwner ? 1 : 0));
		dest.writeString(sn);
		dest.writeInt(btWifiMode);
		dest.writeByteArray(reserved);
	}

	@Override
	public String toString() {
		return "MrNativeBleAd{" +
				"version=" + version +
				", supportBtAddDevice=" + supportBtAddDevice +
				", hasOwner=" + hasOwner +
				", sn='" + sn + '\'' +
				", btWifiMode=" + btWifiMode +
				", reserved=" + Arrays.toString(reserved) +
				'}';
	}

	@Override
	public MrNativeBleAd clone() {
		try {
			// Object.clone copies fields shallowly, so the clone shares the same reserved array as
			// the original.
			return (MrNativeBleAd) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable in practice, because the class implements Cloneable and super.clone
			// cannot throw.
			throw new AssertionError();
		}
	}

	/**
	 * Parcelable requires this public static CREATOR field to rebuild instances through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<MrNativeBleAd> CREATOR = new Creator<MrNativeBleAd>() {
		@Override
		public MrNativeBleAd createFromParcel(Parcel source) {
			return new MrNativeBleAd(source);
		}

		@Override
		public MrNativeBleAd[] newArray(int size) {
			return new MrNativeBleAd[size];
		}
	};
}
