/*
 * Holds one device's part in a scene: the scene id, the device did, a command string, a panel key
 * index and a group id. It is stored as a row of deviceSceneInfoTable and passed between Android
 * components as a Parcelable. The database assigns rowId on insert, and the parcel carries every
 * field, rowId included. A row can therefore cross to another screen and keep its key.
 */
package com.norvidor.ble.fastcon.light.db.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.dao.DeviceSceneInfoDao;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 设备在场景中的内容（按键/命令）。
 */
@DatabaseTable(daoClass = DeviceSceneInfoDao.class, tableName = "deviceSceneInfoTable")
public class DeviceSceneInfo implements Cloneable, Parcelable {

    /**
     * Because of generatedId, a new object holds 0 here until ORMLite creates its row and writes
     * the database's id back into it.
     */
    @DatabaseField(generatedId = true)
    public int rowId;
    @DatabaseField
    public int sceneId;
    @DatabaseField
    public String did;
    @DatabaseField
    public String command;
    @DatabaseField
    public int key;
    @DatabaseField
    public int groupId;

    public DeviceSceneInfo() {
    }

    /**
     * This constructor leaves groupId at 0 and rowId for the database to assign.
     */
    public DeviceSceneInfo(int sceneId, String did, String command, int key) {
        this.sceneId = sceneId;
        this.did = did;
        this.command = command;
        this.key = key;
    }

    public DeviceSceneInfo(int sceneId, String did, String command, int key, int groupId) {
        this(sceneId, did, command, key);
        this.groupId = groupId;
    }

    /**
     * The panel key's label, e.g. key 0 gives "Key 1".
     */
    public String parsePanelDesc() {
        return EAppUtils.getString(R.string.pannel_key_name, key + 1);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field; since the fields are only ints and immutable Strings,
        // the copy shares nothing with the original that can change.
        return super.clone();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is fixed, and the Parcel constructor reads in exactly this order; a new
        // field must go at the same place in both, or every later field reads wrong.
        dest.writeInt(this.rowId);
        dest.writeInt(this.sceneId);
        dest.writeString(this.did);
        dest.writeString(this.command);
        dest.writeInt(this.key);
        dest.writeInt(this.groupId);
    }

    protected DeviceSceneInfo(Parcel in) {
        this.rowId = in.readInt();
        this.sceneId = in.readInt();
        // readString gives back null where null was written, so a null did or command survives the
        // round trip.
        this.did = in.readString();
        this.command = in.readString();
        this.key = in.readInt();
        this.groupId = in.readInt();
    }

    public static final Parcelable.Creator<DeviceSceneInfo> CREATOR = new Parcelable.Creator<DeviceSceneInfo>() {
        @Override
        public DeviceSceneInfo createFromParcel(Parcel source) {
            return new DeviceSceneInfo(source);
        }

        @Override
        public DeviceSceneInfo[] newArray(int size) {
            return new DeviceSceneInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }
}
