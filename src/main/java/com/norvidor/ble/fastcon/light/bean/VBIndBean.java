/*
 * Pairs a device did with a key index and passes the pair through a Parcel. The Parcel constructor
 * reads did and then key, the order in which writeToParcel writes them.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device bound to a panel key: its did and the key index.
 */
public class VBIndBean implements Parcelable {
    public String did;
    public int key;

    /**
     * Leaves did null and key 0 for the caller to fill in.
     */
    public VBIndBean() {
    }

    public VBIndBean(String did, int key) {
        this.did = did;
        this.key = key;
    }

    protected VBIndBean(Parcel in) {
        did = in.readString();
        key = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
        dest.writeInt(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR rebuilds a bean through the Parcel constructor, and newArray only allocates empty
     * slots.
     */
    public static final Creator<VBIndBean> CREATOR = new Creator<VBIndBean>() {
        @Override
        public VBIndBean createFromParcel(Parcel in) {
            return new VBIndBean(in);
        }

        @Override
        public VBIndBean[] newArray(int size) {
            return new VBIndBean[size];
        }
    };
}
