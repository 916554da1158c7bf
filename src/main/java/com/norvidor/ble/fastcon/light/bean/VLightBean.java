/*
 * Passes three int settings of a light through a Parcel, each written and read as one int in the
 * same order.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Light settings: config lock, slow rise step and power-cut behaviour.
 */
public class VLightBean implements Parcelable {
    public int config_lock;
    public int slow_rise;
    public int pwr_cut;

    /**
     * Every setting starts at 0.
     */
    public VLightBean() {
    }

    /**
     * The order here must match writeToParcel: config_lock, slow_rise, pwr_cut. A Parcel has no
     * names, so a change of order swaps the values without any error.
     */
    protected VLightBean(Parcel in) {
        config_lock = in.readInt();
        slow_rise = in.readInt();
        pwr_cut = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(config_lock);
        dest.writeInt(slow_rise);
        dest.writeInt(pwr_cut);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VLightBean> CREATOR = new Creator<VLightBean>() {
        @Override
        public VLightBean createFromParcel(Parcel in) {
            return new VLightBean(in);
        }

        @Override
        public VLightBean[] newArray(int size) {
            return new VLightBean[size];
        }
    };
}
