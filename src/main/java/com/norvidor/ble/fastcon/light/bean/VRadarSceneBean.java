/*
 * Holds an on/off flag (default 1), three scene ids and two delay values (each defaulting to 60),
 * Parcelable as six ints read back in the order they are written. The key constructor derives all
 * three scene ids from one number.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VRadarSceneBean implements Parcelable {
    public int onoff = 1;
    public int high_sceneId;
    public int mid_sceneId;
    public int low_sceneId;
    public int delay_time1 = 60;
    public int delay_time2 = 60;

    public VRadarSceneBean() {
    }

    /**
     * Each id puts key in the upper 16 bits and a fixed 3, 5 or 7 in the lower bits, so key 2
     * gives 131075, 131077 and 131079. Bits of key above bit 15 shift out, and a key of 0x8000 or
     * more makes the ids negative; onoff and the delays keep their field defaults.
     */
    public VRadarSceneBean(int key) {
        this.high_sceneId = (key << 16) | 3;
        this.mid_sceneId = (key << 16) | 5;
        this.low_sceneId = (key << 16) | 7;
    }


    protected VRadarSceneBean(Parcel in) {
        onoff = in.readInt();
        high_sceneId = in.readInt();
        mid_sceneId = in.readInt();
        low_sceneId = in.readInt();
        delay_time1 = in.readInt();
        delay_time2 = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(onoff);
        dest.writeInt(high_sceneId);
        dest.writeInt(mid_sceneId);
        dest.writeInt(low_sceneId);
        dest.writeInt(delay_time1);
        dest.writeInt(delay_time2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VRadarSceneBean> CREATOR = new Creator<VRadarSceneBean>() {
        @Override
        public VRadarSceneBean createFromParcel(Parcel in) {
            return new VRadarSceneBean(in);
        }

        @Override
        public VRadarSceneBean[] newArray(int size) {
            return new VRadarSceneBean[size];
        }
    };
}
