/*
 * Carries a camp lamp's radar, solar and battery values through a Parcel. writeToParcel and the
 * Parcel constructor must list the six fields in the same order, because a Parcel holds no field
 * names, so a field added to one must go in at the same place in the other.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Camp lamp state: radar distance, mode and night-light delay, solar charging and battery.
 */
public class VCampBean implements Parcelable {
    public int radarDistance;
    public int radarMode;
    public int radarDelayOff;
    public boolean solar;
    public int batteryStatus;
    public int battery;

    public VCampBean() {
    }

    protected VCampBean(Parcel in) {
        radarDistance = in.readInt();
        radarMode = in.readInt();
        radarDelayOff = in.readInt();
        // solar travels as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        solar = in.readByte() != 0;
        batteryStatus = in.readInt();
        battery = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(radarDistance);
        dest.writeInt(radarMode);
        dest.writeInt(radarDelayOff);
        dest.writeByte((byte) (solar ? 1 : 0));
        dest.writeInt(batteryStatus);
        dest.writeInt(battery);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VCampBean> CREATOR = new Creator<VCampBean>() {
        @Override
        public VCampBean createFromParcel(Parcel in) {
            return new VCampBean(in);
        }

        @Override
        public VCampBean[] newArray(int size) {
            return new VCampBean[size];
        }
    };
}
