/*
 * Describes one scheduled timer: time of day, repeat weekdays, an enable flag, and a target
 * device, scene or group with a command payload. It is Parcelable, so writeToParcel and the Parcel
 * constructor must keep the same field order. The parse methods turn fields into display text
 * using string resources. parseTime formats the clock and parseWeek and parseWeekSingle format the
 * repeat days. parseCmdDesc hands devType and payload to BLEControlHelper.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

import java.util.Arrays;
import java.util.Locale;

public class CloudTimerBean implements Parcelable {
    public int    id        = 0;
    public String name;
    public boolean enable;
    public int     hour;
    public int     min;
    /**
     * Weekday numbers 0 to 6; each one indexes the common_week_N string resources in
     * parseWeekSingle.
     */
    public int[]   week;
    public int     icon;
    public int     roomId;
    public int     type;
    public String  payload;
    public int     devType;
    public int     devAddr;
    public int     sceneId;
    public int     groupId;
    public int     groupKind;

    public CloudTimerBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later field.
     */
    protected CloudTimerBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        enable = in.readByte() != 0;
        hour = in.readInt();
        min = in.readInt();
        week = in.createIntArray();
        icon = in.readInt();
        roomId = in.readInt();
        type = in.readInt();
        payload = in.readString();
        devType = in.readInt();
        devAddr = in.readInt();
        sceneId = in.readInt();
        groupId = in.readInt();
        groupKind = in.readInt();
    }

    public static final Creator<CloudTimerBean> CREATOR = new Creator<CloudTimerBean>() {
        @Override
        public CloudTimerBean createFromParcel(Parcel in) {
            return new CloudTimerBean(in);
        }

        @Override
        public CloudTimerBean[] newArray(int size) {
            return new CloudTimerBean[size];
        }
    };

    public CharSequence parseCmdDesc() {
        CharSequence desc = "";
        // An empty or null payload yields an empty description without calling the helper.
        if (!TextUtils.isEmpty(payload)) {
            desc = BLEControlHelper.parseDesc(devType, payload);
        }
        return desc;
    }

    public String parseTime() {
        // Two-digit zero padding, so hour 7 and min 5 give the timer label followed by ": 07:05".
        return String.format(Locale.ENGLISH, "%s: %02d:%02d", EAppUtils.getString(R.string.device_fun_timer), hour, min);
    }

    public String parseDisplayName() {
        return name;
    }

    public String parseWeek() {
        return String.format("%s: %s", EAppUtils.getString(R.string.gateway_timer_repeat), parseWeekSingle());
    }

    public String parseWeekSingle() {
        String value = EAppUtils.getString(R.string.gateway_timer_once);
        // A null or empty week means a one-time timer; exactly seven entries counts as every day,
        // without checking the values.
        if (week != null && week.length != 0) {
            if (week.length == 7) {
                value = EAppUtils.getString(R.string.common_week_everyday);
            } else {
                // Sorts the field in place, so the later comparisons and any later parcel write
                // see ascending order.
                Arrays.sort(week);
                // Sorted {0, 6} reads as weekend, and exactly {1, 2, 3, 4, 5} reads as working
                // days.
                if (week.length == 2 && week[0] == 0 && week[1] == 6) {
                    value = EAppUtils.getString(R.string.common_week_weekend);
                } else if (week.length == 5 && week[0] == 1 && week[1] == 2 && week[2] == 3 && week[3] == 4 && week[4] == 5) {
                    value = EAppUtils.getString(R.string.common_week_working);
                } else {
                    String[] weekStr = new String[7];
                    for (int j = 0; j < weekStr.length; j++) {
                        weekStr[j] = EAppUtils.getStringByResId("common_week_" + j);
                    }

                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < week.length; i++) {
                        if (i != 0) {
                            stringBuilder.append(",");
                        }
                        // Each entry must be 0 to 6; for example week {3, 1} sorts to {1, 3} and
                        // yields the day-1 and day-3 names joined by a comma.
                        stringBuilder.append(weekStr[week[i]]);
                    }
                    value = stringBuilder.toString();

                }
            }
        }
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeInt(hour);
        dest.writeInt(min);
        dest.writeIntArray(week);
        dest.writeInt(icon);
        dest.writeInt(roomId);
        dest.writeInt(type);
        dest.writeString(payload);
        dest.writeInt(devType);
        dest.writeInt(devAddr);
        dest.writeInt(sceneId);
        dest.writeInt(groupId);
        dest.writeInt(groupKind);
    }
}
