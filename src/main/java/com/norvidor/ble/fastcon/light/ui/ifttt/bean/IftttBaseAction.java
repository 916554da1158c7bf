/*
 * Stores one automation action's description, delay, room and id, and moves them through an
 * Android Parcel. writeToParcel and the Parcel constructor must use the same order: desc, delay,
 * roomId, id.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.concurrent.atomic.AtomicLong;

public class IftttBaseAction implements Parcelable {

    //动作描述
    public CharSequence desc;
    // 延时时间
    public int delay;

    public int roomId;
    public long id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the text survives: a CharSequence is flattened to a String, and null is written and
        // read back as null.
        dest.writeString(desc == null ? null : desc.toString());
        dest.writeInt(delay);
        dest.writeInt(roomId);
        dest.writeLong(id);
    }


    /**
     * Seeded once with the clock when the class loads, then bumped for each new instance: a seed
     * of 1000 gives ids 1001, 1002 and so on, while the Parcel constructor restores a saved id
     * without advancing it.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    public IftttBaseAction() {
        this.id = NEXT_ID.incrementAndGet();
    }

    protected IftttBaseAction(Parcel in) {
        this.desc = in.readString();
        this.delay = in.readInt();
        this.roomId = in.readInt();
        this.id = in.readLong();
    }

    public static final Creator<IftttBaseAction> CREATOR = new Creator<IftttBaseAction>() {
        @Override
        public IftttBaseAction createFromParcel(Parcel in) {
            return new IftttBaseAction(in);
        }

        @Override
        public IftttBaseAction[] newArray(int size) {
            return new IftttBaseAction[size];
        }
    };
}
