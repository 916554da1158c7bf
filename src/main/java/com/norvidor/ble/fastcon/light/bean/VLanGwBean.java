/*
 * Carries LAN gateway settings through a Parcel as one string and three ints, written and read in
 * the same order.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * LAN gateway settings: UDP address, port and mode, and the share port.
 */
public class VLanGwBean implements Parcelable {
    public String address;
    public int port;
    public int mode;
    public int sharePort;

    /**
     * address stays null and every int stays 0 until the caller sets them.
     */
    public VLanGwBean() {
    }

    /**
     * Reads address, port, mode and sharePort in the order writeToParcel wrote them. Swapping two
     * of the ints would raise no error, but their values would change places.
     */
    protected VLanGwBean(Parcel in) {
        address = in.readString();
        port = in.readInt();
        mode = in.readInt();
        sharePort = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeInt(port);
        dest.writeInt(mode);
        dest.writeInt(sharePort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VLanGwBean> CREATOR = new Creator<VLanGwBean>() {
        @Override
        public VLanGwBean createFromParcel(Parcel in) {
            return new VLanGwBean(in);
        }

        @Override
        public VLanGwBean[] newArray(int size) {
            return new VLanGwBean[size];
        }
    };
}
