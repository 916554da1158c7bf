/*
 * Groups devices of one type under a name, with their room, and carries the group between Android
 * components as a Parcelable. The Parcel constructor reads name, type, device list and room in the
 * same order writeToParcel writes them, and CREATOR calls that constructor to rebuild a copy.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;

import java.util.List;

/**
 * Devices of one kind (type) gathered under a name, in a room.
 */
public class AggBean implements Parcelable {
    public String name;
    public int type;
    public List<DeviceInfo> list;
    public RoomInfo roomInfo;

    /**
     * roomInfo is not set here and stays null until the caller assigns it.
     */
    public AggBean(String name, int type, List<DeviceInfo> list) {
        this.name = name;
        this.type = type;
        this.list = list;
    }

    protected AggBean(Parcel in) {
        name = in.readString();
        type = in.readInt();
        // writeTypedList marks a null list, and createTypedArrayList reads that mark back as null,
        // so a group built with no list keeps a null list after the trip.
        list = in.createTypedArrayList(DeviceInfo.CREATOR);
        // The class loader lets the Parcel find RoomInfo's class, and a null room reads back as
        // null.
        roomInfo = in.readParcelable(RoomInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeTypedList(list);
        dest.writeParcelable(roomInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AggBean> CREATOR = new Creator<AggBean>() {
        @Override
        public AggBean createFromParcel(Parcel in) {
            return new AggBean(in);
        }

        @Override
        public AggBean[] newArray(int size) {
            return new AggBean[size];
        }
    };
}
