/*
 * One rule as a Parcelable: name, room, enabled flag, and three lists of conditions, optional
 * conditions and actions, each holding mixed concrete types.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An automation rule: its conditions (all must hold), optional conditions and actions.
 */
public class IftttInfo implements Parcelable {
    public String id;
    public String name;
    public int roomId;
    /**
     * A new rule starts enabled.
     */
    public boolean enable = true;
    /**
     * The lists start empty rather than null, which gives readList in the Parcel constructor
     * something to fill.
     */
    public ArrayList<IftttBaseCondition> condition = new ArrayList<>();
    public ArrayList<IftttBaseCondition> condition_optional = new ArrayList<>();
    public ArrayList<IftttBaseAction> action = new ArrayList<>();

    public IftttInfo() {
    }

    protected IftttInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        roomId = in.readInt();
        enable = in.readInt() != 0;
        // readList appends into the empty lists. writeList tagged each element with its class
        // name, so the given class loader must be able to find each concrete class and its
        // CREATOR. The three lists are read in the order they were written.
        in.readList(condition, IftttBaseCondition.class.getClassLoader());
        in.readList(condition_optional, IftttBaseCondition.class.getClassLoader());
        in.readList(action, IftttBaseAction.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(roomId);
        // The enabled flag travels as 1 or 0.
        dest.writeInt(enable ? 1 : 0);
        dest.writeList(condition);
        dest.writeList(condition_optional);
        dest.writeList(action);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IftttInfo> CREATOR = new Creator<IftttInfo>() {
        @Override
        public IftttInfo createFromParcel(Parcel in) {
            return new IftttInfo(in);
        }

        @Override
        public IftttInfo[] newArray(int size) {
            return new IftttInfo[size];
        }
    };
}
