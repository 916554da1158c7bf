/*
 * Stores a fixed group as an ORMLite row keyed by fixedId, and passes it between Android
 * components as a Parcelable. The group's kind picks the icon resource shown for it. The member
 * list is kept in one serialized column. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, because CREATOR rebuilds instances through that constructor.
 */
package com.norvidor.ble.fastcon.light.db.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.dao.FixedGroupInfoDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * 固定组。
 */
@DatabaseTable(daoClass = FixedGroupInfoDao.class, tableName = "fixedGroupInfoTable")
public class FixedGroupInfo implements Cloneable, Parcelable {

    @DatabaseField(id = true)
    public int  fixedId;
    @DatabaseField
    public int  roomId;
    @DatabaseField
    public int  kind;
    @DatabaseField
    public String  name;
    /**
     * The list is stored as a single serialized value, so the database cannot query single
     * members. New objects start with an empty list rather than null.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<String> containDidList = new ArrayList<String>();
    @DatabaseField
    public boolean ignore;

    public FixedGroupInfo() {
    }

    public int parseIcon(){
        // Kind 1 gives the light-cluster icon and kind 2 the curtain-cluster icon. Any other
        // value, including the int default 0, gets the generic group icon.
        switch (kind){
            case 1:
                return R.mipmap.icon_device_cluster_light;
            case 2:
                return R.mipmap.icon_device_cluster_curtains;
            default:
                return R.mipmap.icon_group;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fixedId);
        dest.writeInt(this.roomId);
        dest.writeInt(this.kind);
        dest.writeString(this.name);
        dest.writeStringList(this.containDidList);
        // The boolean goes out as one byte (1 or 0), and the constructor reads any nonzero byte
        // back as true.
        dest.writeByte(this.ignore ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads must follow writeToParcel's order exactly; a swapped pair would shift every later
     * value into the wrong field.
     */
    protected FixedGroupInfo(Parcel in) {
        this.fixedId = in.readInt();
        this.roomId = in.readInt();
        this.kind = in.readInt();
        this.name = in.readString();
        // This builds a fresh ArrayList from the parcel, replacing the empty list set by the field
        // initializer.
        this.containDidList = in.createStringArrayList();
        this.ignore = in.readByte() != 0;
    }

    public static final Creator<FixedGroupInfo> CREATOR = new Creator<FixedGroupInfo>() {
        @Override
        public FixedGroupInfo createFromParcel(Parcel source) {
            return new FixedGroupInfo(source);
        }

        @Override
        public FixedGroupInfo[] newArray(int size) {
            return new FixedGroupInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
