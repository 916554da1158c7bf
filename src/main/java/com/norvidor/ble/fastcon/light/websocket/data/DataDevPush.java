/*
 * Carries one device's ids for a push subscription request. It is built from a stored DeviceInfo
 * and is passed between Android components as a Parcelable.
 */
package com.norvidor.ble.fastcon.light.websocket.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

/**
 * One gateway in a device-push subscribe or unsubscribe request: its cloud did and product id.
 */
public class DataDevPush implements Parcelable {
    public String did;
    public String pid;

    public DataDevPush() {
    }

    public DataDevPush(DeviceInfo deviceInfo) {
        // did and pid are derived by helper methods from the stored short did and from the device
        // type; they are not copied as is.
        this.did = EAppUtils.shortDid2Long(deviceInfo.did);
        this.pid = EAppUtils.type2Pid(deviceInfo.getType());
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other would swap did and pid.
     */
    protected DataDevPush(Parcel in) {
        this.did = in.readString();
        this.pid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.did);
        dest.writeString(this.pid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataDevPush> CREATOR = new Creator<DataDevPush>() {
        @Override
        public DataDevPush createFromParcel(Parcel source) {
            return new DataDevPush(source);
        }

        @Override
        public DataDevPush[] newArray(int size) {
            return new DataDevPush[size];
        }
    };
}
