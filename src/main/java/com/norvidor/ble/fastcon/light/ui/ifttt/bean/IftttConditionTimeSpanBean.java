/*
 * Parcelable time-span condition edited by IftttTimeSpanActivity. It holds start and end times as
 * hour and minute pairs, weekdays as indices, and a date range as epoch milliseconds.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.bean;

import android.os.Parcel;

/**
 * Optional automation condition: a daily time span on some weekdays within a date range.
 * A new one spans the whole day, every day, from now on.
 */
public class IftttConditionTimeSpanBean extends IftttBaseCondition {
    public int hourStart;
    public int minStart;
    public int hourEnd = 23;
    public int minEnd = 59;
    /**
     * Indices 0 to 6, the same ones IftttTimeActivity.pickWeek returns in ascending order.
     */
    public int[] week = new int[]{0, 1, 2, 3, 4, 5, 6};
    public long dateStart = System.currentTimeMillis();
    public long dateEnd;

    public IftttConditionTimeSpanBean() {
    }

    protected IftttConditionTimeSpanBean(Parcel in) {
        // Field initializers run before this body, so a fresh id and the current time are drawn
        // and then replaced by the sent values. The copy keeps the original id and dates.
        id = in.readLong();
        hourStart = in.readInt();
        minStart = in.readInt();
        hourEnd = in.readInt();
        minEnd = in.readInt();
        // writeIntArray and createIntArray carry a null week through as null.
        week = in.createIntArray();
        dateStart = in.readLong();
        dateEnd = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order must match the Parcel constructor.
        dest.writeLong(id);
        dest.writeInt(hourStart);
        dest.writeInt(minStart);
        dest.writeInt(hourEnd);
        dest.writeInt(minEnd);
        dest.writeIntArray(week);
        dest.writeLong(dateStart);
        dest.writeLong(dateEnd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IftttConditionTimeSpanBean> CREATOR = new Creator<IftttConditionTimeSpanBean>() {
        @Override
        public IftttConditionTimeSpanBean createFromParcel(Parcel in) {
            return new IftttConditionTimeSpanBean(in);
        }

        @Override
        public IftttConditionTimeSpanBean[] newArray(int size) {
            return new IftttConditionTimeSpanBean[size];
        }
    };
}
