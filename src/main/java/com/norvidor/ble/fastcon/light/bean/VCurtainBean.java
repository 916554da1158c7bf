package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Curtain limits of a curtain motor of the given device type: whether the up and the down limit
 * are set. A new one has neither set.
 */
public class VCurtainBean implements Parcelable {
    public boolean up;
    public boolean down;
    public int type;

    public VCurtainBean() {
    }

    public VCurtainBean(int type) {
        this.type = type;
    }

    protected VCurtainBean(Parcel in) {
        up = in.readByte() != 0;
        down = in.readByte() != 0;
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (up ? 1 : 0));
        dest.writeByte((byte) (down ? 1 : 0));
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VCurtainBean> CREATOR = new Creator<VCurtainBean>() {
        @Override
        public VCurtainBean createFromParcel(Parcel in) {
            return new VCurtainBean(in);
        }

        @Override
        public VCurtainBean[] newArray(int size) {
            return new VCurtainBean[size];
        }
    };
}
