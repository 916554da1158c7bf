/*
 * Holds the name of a virtual group and passes it through a Parcel as a single string.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A virtual group (a panel key or a relay line) of a device, with its name.
 */
public class VGroupBean implements Parcelable {
    public String name;

    /**
     * Leaves name null, and a null name is written to the Parcel and read back as null.
     */
    public VGroupBean() {
    }

    public VGroupBean(String name) {
        this.name = name;
    }

    protected VGroupBean(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by its name, CREATOR, to rebuild the bean from a
     * Parcel.
     */
    public static final Creator<VGroupBean> CREATOR = new Creator<VGroupBean>() {
        @Override
        public VGroupBean createFromParcel(Parcel in) {
            return new VGroupBean(in);
        }

        @Override
        public VGroupBean[] newArray(int size) {
            return new VGroupBean[size];
        }
    };
}
