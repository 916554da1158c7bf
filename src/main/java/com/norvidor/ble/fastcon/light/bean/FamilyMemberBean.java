/*
 * Holds one family member: name, uuid, a permission code, and validTime, an expiry in epoch
 * seconds where 0 means no expiry. parsePermission maps the code to a label. parseValidTime builds
 * the remaining time as text and shows an expired member in red. parseValidTimeSimple returns the
 * same split as "days,hours,mins". Read and write order in the parcel methods match.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.util.BLSpanUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

import java.util.Locale;

public class FamilyMemberBean implements Parcelable {

    public String name;
    public String uuid;
    public int    permission;
    public long   validTime;

    public FamilyMemberBean() {

    }

    public String parsePermission() {
        String perm = "";
        // Codes 0, 1 and 2 map to control, manage and invalid labels; any other code gives an
        // empty string.
        switch (permission) {
            case 0:
                perm = EAppUtils.getString(R.string.share_perm_control);
                break;
            case 1:
                perm = EAppUtils.getString(R.string.share_perm_manage);
                break;
            case 2:
                perm = EAppUtils.getString(R.string.family_member_invalid);
                break;
            default:
        }
        return perm;
    }

    public CharSequence parseValidTime() {
        if (validTime == 0) {
            return EAppUtils.getString(R.string.common_forever);
        }
        // validTime is in seconds, so it is scaled to milliseconds before subtracting the current
        // time.
        long duration = validTime * 1000 - System.currentTimeMillis();
        if (duration < 0) {
            return new BLSpanUtils().append(EAppUtils.getString(R.string.family_member_invalid)).setForegroundColor(Color.RED).create();
        }
        // Splits milliseconds into days, hours and minutes; 90,061,000 ms gives 1 day, 1 h and 1
        // min, and leftover seconds are dropped.
        long days  = duration / (24 * 60 * 60 * 1000);
        long hours = (duration % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long mins  = ((duration % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);

        StringBuilder sb = new StringBuilder();
        // Zero days and zero hours are left out, but minutes are always appended, so 30 minutes
        // left reads as just the minute part.
        if (days > 0) {
            sb.append(days).append(EAppUtils.getString(R.string.common_time_day));
        }
        if (hours > 0) {
            sb.append(hours).append(EAppUtils.getString(R.string.common_time_h));
        }
        if (mins >= 0) {
            sb.append(mins).append(EAppUtils.getString(R.string.common_time_min));
        }

        return sb.toString();
    }

    public String parseValidTimeSimple() {
        if (validTime == 0) {
            return EAppUtils.getString(R.string.common_forever);
        }
        // Clamps to zero instead of flagging expiry, so an expired member yields "0,0,0".
        long duration = Math.max(0, validTime * 1000 - System.currentTimeMillis());
        long days  = duration / (24 * 60 * 60 * 1000);
        long hours = (duration % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long mins  = ((duration % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
        return String.format(Locale.ENGLISH, "%d,%d,%d", days, hours, mins);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.uuid);
        dest.writeInt(this.permission);
        dest.writeLong(this.validTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads name, uuid, permission and validTime in the order writeToParcel writes them.
     */
    protected FamilyMemberBean(Parcel in) {
        this.name = in.readString();
        this.uuid = in.readString();
        this.permission = in.readInt();
        this.validTime = in.readLong();
    }

    public static final Creator<FamilyMemberBean> CREATOR = new Creator<FamilyMemberBean>() {
        @Override
        public FamilyMemberBean createFromParcel(Parcel source) {
            return new FamilyMemberBean(source);
        }

        @Override
        public FamilyMemberBean[] newArray(int size) {
            return new FamilyMemberBean[size];
        }
    };
}
