/*
 * Time condition for an automation rule: hour, minute, weekday list, region codes, time zone id
 * and an optional LocationBean, carried through an Android Parcel. A new instance starts at the
 * current hour and minute, with all seven weekday entries and the device's default zone. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so both must
 * change together.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvidor.ble.fastcon.light.util.EDateUtils;

import java.util.TimeZone;

public class IftttConditionTimeBean extends IftttBaseCondition {
    public int type = 0;
    public int hour;
    public int min;
    public int[] week;
    public String countryCode;
    public String provinceCode;
    public String cityCode;
    public String zoneinfo;
    public LocationBean locationBean;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.hour);
        dest.writeInt(this.min);
        // A null week array is written as length -1 and comes back as null from createIntArray.
        dest.writeIntArray(this.week);
        dest.writeString(this.countryCode);
        dest.writeString(this.provinceCode);
        dest.writeString(this.cityCode);
        dest.writeString(this.zoneinfo);
        // Writes the class name before the contents, so readParcelable needs LocationBean's class
        // loader; a null location round-trips as null.
        dest.writeParcelable(this.locationBean, flags);
    }

    public IftttConditionTimeBean() {
        hour = EDateUtils.getCurrrentHour();
        min = EDateUtils.getCurrrentMin();
        this.week = new int[]{0, 1, 2, 3, 4, 5, 6};
        // Stored as a zone id string such as Asia/Shanghai rather than a numeric offset.
        this.zoneinfo = TimeZone.getDefault().getID();
    }

    protected IftttConditionTimeBean(Parcel in) {
        this.type = in.readInt();
        this.hour = in.readInt();
        this.min = in.readInt();
        this.week = in.createIntArray();
        this.countryCode = in.readString();
        this.provinceCode = in.readString();
        this.cityCode = in.readString();
        this.zoneinfo = in.readString();
        this.locationBean = in.readParcelable(LocationBean.class.getClassLoader());
    }

    public static final Creator<IftttConditionTimeBean> CREATOR = new Creator<IftttConditionTimeBean>() {
        @Override
        public IftttConditionTimeBean createFromParcel(Parcel in) {
            return new IftttConditionTimeBean(in);
        }

        @Override
        public IftttConditionTimeBean[] newArray(int size) {
            return new IftttConditionTimeBean[size];
        }
    };
}
