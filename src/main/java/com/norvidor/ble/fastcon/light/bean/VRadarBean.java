/*
 * Carries six integer settings and makes them Parcelable. Their defaults are onoff 1, bri_high
 * 100, bri_mid 50, bri_low 0, and 60 for both nobody_keep_time and bri_mid_timeout. writeToParcel
 * and the Parcel constructor handle the six ints in one fixed order, so adding or moving a field
 * needs the same change on both sides.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VRadarBean implements Parcelable {
    public int onoff = 1;
    public int bri_high = 100;
    public int bri_mid = 50;
    public int bri_low = 0;
    public int nobody_keep_time = 60;
    public int bri_mid_timeout = 60;

    public VRadarBean() {

    }

    protected VRadarBean(Parcel in) {
        onoff = in.readInt();
        bri_high = in.readInt();
        bri_mid = in.readInt();
        bri_low = in.readInt();
        nobody_keep_time = in.readInt();
        bri_mid_timeout = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(onoff);
        dest.writeInt(bri_high);
        dest.writeInt(bri_mid);
        dest.writeInt(bri_low);
        dest.writeInt(nobody_keep_time);
        dest.writeInt(bri_mid_timeout);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VRadarBean> CREATOR = new Creator<VRadarBean>() {
        @Override
        public VRadarBean createFromParcel(Parcel in) {
            return new VRadarBean(in);
        }

        @Override
        public VRadarBean[] newArray(int size) {
            return new VRadarBean[size];
        }
    };
}
