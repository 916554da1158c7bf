/*
 * Stores one room scene as an ORMLite row keyed by sceneId, holding its room, type, order value,
 * display fields and command string. It passes between components as a Parcelable. writeToParcel
 * and the Parcel constructor handle all ten fields in the same sequence, and CREATOR rebuilds
 * objects through that constructor. Adding a persisted field therefore means changing the
 * annotation, the writer and the reader together.
 */
package com.norvidor.ble.fastcon.light.db.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvidor.ble.fastcon.light.db.dao.RoomSceneInfoDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 房间场景
 */
@DatabaseTable(daoClass = RoomSceneInfoDao.class, tableName = "roomSceneInfoTable")
public class RoomSceneInfo implements Cloneable,Parcelable {
    @DatabaseField(id = true)
    public int sceneId;
    @DatabaseField
    public int roomId;
    @DatabaseField
    public int type;
    @DatabaseField
    public int orderInRoom;
    @DatabaseField
    public String  name;
    @DatabaseField
    public String  image;
    @DatabaseField
    public int  backColor;
    @DatabaseField
    public String  command;
    /**
     * New objects start with this flag false. It is carried through the parcel, so the value
     * survives when the scene is handed to another component.
     */
    @DatabaseField
    public boolean isChanged = false;
    @DatabaseField
    public boolean ignore;

    public RoomSceneInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sceneId);
        dest.writeInt(this.roomId);
        dest.writeInt(this.type);
        dest.writeInt(this.orderInRoom);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeInt(this.backColor);
        dest.writeString(this.command);
        // Both booleans are written as single bytes (1 or 0) and read back as true for any nonzero
        // byte.
        dest.writeByte(this.isChanged ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ignore ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads must match writeToParcel's order field for field; for example, swapping type and
     * orderInRoom here would silently exchange their values.
     */
    protected RoomSceneInfo(Parcel in) {
        this.sceneId = in.readInt();
        this.roomId = in.readInt();
        this.type = in.readInt();
        this.orderInRoom = in.readInt();
        this.name = in.readString();
        this.image = in.readString();
        this.backColor = in.readInt();
        this.command = in.readString();
        this.isChanged = in.readByte() != 0;
        this.ignore = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RoomSceneInfo> CREATOR = new Parcelable.Creator<RoomSceneInfo>() {
        @Override
        public RoomSceneInfo createFromParcel(Parcel source) {
            return new RoomSceneInfo(source);
        }

        @Override
        public RoomSceneInfo[] newArray(int size) {
            return new RoomSceneInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
