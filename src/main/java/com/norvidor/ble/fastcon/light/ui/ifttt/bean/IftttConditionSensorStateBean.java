/*
 * Flat Parcelable record of one sensor-state condition. It can be placed in either condition list
 * of IftttInfo.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.bean;

import android.os.Parcel;

/**
 * Automation condition: a sensor reporting a state (cmd), optionally held for delay seconds.
 * isOpt marks it as an optional (extra) condition.
 */
public class IftttConditionSensorStateBean extends IftttBaseCondition {
    public boolean isOpt;
    public String did;
    public String dName;
    public String pid;
    public String ikey;
    public int cmd;
    public String desc;
    public int delay;

    public IftttConditionSensorStateBean() {
    }

    /**
     * The no-argument constructor leaves isOpt false.
     */
    public IftttConditionSensorStateBean(boolean isOpt) {
        this.isOpt = isOpt;
    }

    protected IftttConditionSensorStateBean(Parcel in) {
        // The id initializer in IftttBaseCondition has already drawn a fresh id. Reading over it
        // gives the copy the id the original had, although the shared counter still advances.
        id = in.readLong();
        // The boolean travels as an int: 1 for true, 0 for false.
        isOpt = in.readInt() != 0;
        did = in.readString();
        dName = in.readString();
        pid = in.readString();
        ikey = in.readString();
        cmd = in.readInt();
        desc = in.readString();
        delay = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is written first. The Parcel constructor must read the fields in exactly this order.
        dest.writeLong(id);
        dest.writeInt(isOpt ? 1 : 0);
        dest.writeString(did);
        dest.writeString(dName);
        dest.writeString(pid);
        dest.writeString(ikey);
        dest.writeInt(cmd);
        dest.writeString(desc);
        dest.writeInt(delay);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IftttConditionSensorStateBean> CREATOR = new Creator<IftttConditionSensorStateBean>() {
        @Override
        public IftttConditionSensorStateBean createFromParcel(Parcel in) {
            return new IftttConditionSensorStateBean(in);
        }

        @Override
        public IftttConditionSensorStateBean[] newArray(int size) {
            return new IftttConditionSensorStateBean[size];
        }
    };
}
