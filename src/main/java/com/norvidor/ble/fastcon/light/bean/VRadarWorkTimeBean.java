/*
 * Carries radar work time settings through a Parcel: a flag, an int and two spans as strings, read
 * back in the order they are written.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Radar work time: on or off, the two spans ("HH:mm-HH:mm") and the value used outside them.
 */
public class VRadarWorkTimeBean implements Parcelable {
    public boolean enable;
    public int out;
    public String time1;
    public String time2;

    public VRadarWorkTimeBean() {
    }

    protected VRadarWorkTimeBean(Parcel in) {
        // enable is sent as a byte, 1 or 0, and any nonzero byte reads back as true.
        enable = in.readByte() != 0;
        out = in.readInt();
        // time1 and time2 pass as plain strings. Nothing here checks their form, and a null span
        // reads back as null.
        time1 = in.readString();
        time2 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeInt(out);
        dest.writeString(time1);
        dest.writeString(time2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VRadarWorkTimeBean> CREATOR = new Creator<VRadarWorkTimeBean>() {
        @Override
        public VRadarWorkTimeBean createFromParcel(Parcel in) {
            return new VRadarWorkTimeBean(in);
        }

        @Override
        public VRadarWorkTimeBean[] newArray(int size) {
            return new VRadarWorkTimeBean[size];
        }
    };
}
