/*
 * Carries a light strip's bead, IC and microphone settings through a Parcel as eight ints. The
 * Parcel constructor and writeToParcel list them in the same order: the bead fields first, then
 * ic_type, then the three microphone fields. Because all eight are ints, reordering them in only
 * one of the two still reads without error but gives fields each other's values.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Light strip settings: beads number, order and effect, IC type, and the microphone mode.
 */
public class VLightDazzleBean implements Parcelable {
    public int beads_number;
    public int beads_sort;
    public int beads_speed;
    public int beads_type;
    public int ic_type;
    public int mic_enable;
    public int mic_speed;
    public int mic_type;

    public VLightDazzleBean() {
    }

    protected VLightDazzleBean(Parcel in) {
        beads_number = in.readInt();
        beads_sort = in.readInt();
        beads_speed = in.readInt();
        beads_type = in.readInt();
        ic_type = in.readInt();
        mic_enable = in.readInt();
        mic_speed = in.readInt();
        mic_type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(beads_number);
        dest.writeInt(beads_sort);
        dest.writeInt(beads_speed);
        dest.writeInt(beads_type);
        dest.writeInt(ic_type);
        dest.writeInt(mic_enable);
        dest.writeInt(mic_speed);
        dest.writeInt(mic_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR builds each bean through the Parcel constructor, and newArray returns an array of
     * nulls.
     */
    public static final Creator<VLightDazzleBean> CREATOR = new Creator<VLightDazzleBean>() {
        @Override
        public VLightDazzleBean createFromParcel(Parcel in) {
            return new VLightDazzleBean(in);
        }

        @Override
        public VLightDazzleBean[] newArray(int size) {
            return new VLightDazzleBean[size];
        }
    };
}
