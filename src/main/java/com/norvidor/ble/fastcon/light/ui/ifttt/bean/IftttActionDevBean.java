/*
 * One device command as an action. It is carried between screens by Parcel, with the
 * IftttBaseAction part first.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.bean;

import android.os.Parcel;

/**
 * Automation action: a command for one device.
 */
public class IftttActionDevBean extends IftttBaseAction {
    public String did;
    public int type;
    public String dName;
    public String cmd;

    public IftttActionDevBean() {
        super();
    }

    /**
     * Reads the base part first, then did, type, dName and cmd. This mirrors writeToParcel, and
     * the two must change together.
     */
    protected IftttActionDevBean(Parcel in) {
        super(in);
        did = in.readString();
        type = in.readInt();
        dName = in.readString();
        cmd = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part is written first so that super(in) in the Parcel constructor finds it
        // first.
        super.writeToParcel(dest, flags);
        dest.writeString(did);
        dest.writeInt(type);
        dest.writeString(dName);
        dest.writeString(cmd);
    }

    public static final Creator<IftttActionDevBean> CREATOR = new Creator<IftttActionDevBean>() {
        @Override
        public IftttActionDevBean createFromParcel(Parcel in) {
            return new IftttActionDevBean(in);
        }

        @Override
        public IftttActionDevBean[] newArray(int size) {
            return new IftttActionDevBean[size];
        }
    };
}
