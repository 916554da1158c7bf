/*
 * Holds one row of roomInfoTable: an id that the caller chooses instead of the database, a name, a
 * sort order and a changed flag. The same four fields cross a Parcel in a fixed order.
 */
package com.norvidor.ble.fastcon.light.db.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvidor.ble.fastcon.light.db.dao.RoomInfoDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 房间（也用于楼层：id 为 32 的整数倍的行）。
 */
@DatabaseTable(daoClass = RoomInfoDao.class, tableName = "roomInfoTable")
public class RoomInfo implements Cloneable, Parcelable {

    /**
     * With id = true, ORMLite uses this value as the primary key exactly as set, so two RoomInfo
     * objects with the same id map to one row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private int order;
    /**
     * The flag is a column like the others, so it is saved with the row as well as carried through
     * a parcel.
     */
    @DatabaseField
    private boolean isChanged;

    public RoomInfo() {
    }

    public RoomInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean changed) {
        isChanged = changed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.order);
        // The boolean is written as a single byte, 1 or 0; the reading side treats any nonzero
        // byte as true.
        dest.writeByte(this.isChanged ? (byte) 1 : (byte) 0);
    }

    protected RoomInfo(Parcel in) {
        // Reads must follow writeToParcel's order exactly: int, String, int, byte.
        this.id = in.readInt();
        this.name = in.readString();
        this.order = in.readInt();
        this.isChanged = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RoomInfo> CREATOR = new Parcelable.Creator<RoomInfo>() {
        @Override
        public RoomInfo createFromParcel(Parcel source) {
            return new RoomInfo(source);
        }

        @Override
        public RoomInfo[] newArray(int size) {
            return new RoomInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
