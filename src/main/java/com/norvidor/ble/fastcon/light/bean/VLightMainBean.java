/*
 * Carries one int, main, through a Parcel so the value can pass between Android components.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fixed group whose main device this light is.
 */
public class VLightMainBean implements Parcelable {
    public int main;

    /**
     * main starts at 0 until it is set.
     */
    public VLightMainBean() {
    }

    /**
     * Reads back the single int that writeToParcel wrote.
     */
    protected VLightMainBean(Parcel in) {
        main = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(main);
    }

    /**
     * Returns 0 because the bean holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VLightMainBean> CREATOR = new Creator<VLightMainBean>() {
        @Override
        public VLightMainBean createFromParcel(Parcel in) {
            return new VLightMainBean(in);
        }

        @Override
        public VLightMainBean[] newArray(int size) {
            return new VLightMainBean[size];
        }
    };
}
