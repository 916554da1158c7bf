/*
 * Describes one family: its index, an id naming a .db file derived from the index, a display name,
 * and did, token and key strings. The indexed constructors build the id as fastConBle_<index>.db.
 * createDefault builds the index-0 family with the unindexed fastConBle.db and takes its key from
 * StorageHelper. The Parcel constructor reads fields in the same order writeToParcel writes them.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

import java.util.Locale;

public class FamilyBean implements Parcelable {

    /**
     * Prefix for every id; index 3 gives fastConBle_3.db.
     */
    public static final String DEFAULT_NAME         = "fastConBle";

    /**
     * isNew is set here only by the four-argument constructor or the parcel, and autoPushSubscribe
     * only by the parcel.
     */
    public boolean isNew               = false;
    public boolean autoPushSubscribe   = false;

    public String id;
    public int    index;
    public String name;
    public String did;
    public String token;
    public String key;

    public FamilyBean() {

    }

    public FamilyBean( int index, String name) {
        this.index = index;
        this.id = String.format(Locale.ENGLISH, "%s_%d.db", DEFAULT_NAME, index);
        this.name = name;
    }

    public FamilyBean(int index, String name, String key) {
        this.index = index;
        this.id = String.format(Locale.ENGLISH, "%s_%d.db", DEFAULT_NAME, index);
        this.name = name;
        this.key = key;
    }

    public FamilyBean(int index, String name, String key, boolean isNew) {
        this.index = index;
        this.id = String.format(Locale.ENGLISH, "%s_%d.db", DEFAULT_NAME, index);
        this.name = name;
        this.key = key;
        this.isNew = isNew;
    }

    /**
     * Field order must match writeToParcel, including the two flags written as single bytes, where
     * any nonzero byte reads as true.
     */
    protected FamilyBean(Parcel in) {
        this.id = in.readString();
        this.index = in.readInt();
        this.name = in.readString();
        this.did = in.readString();
        this.token = in.readString();
        this.key = in.readString();
        this.isNew = in.readByte() != 0;
        this.autoPushSubscribe = in.readByte() != 0;
    }

    public static final Creator<FamilyBean> CREATOR = new Creator<FamilyBean>() {
        @Override
        public FamilyBean createFromParcel(Parcel in) {
            return new FamilyBean(in);
        }

        @Override
        public FamilyBean[] newArray(int size) {
            return new FamilyBean[size];
        }
    };

    /**
     * Index 0 keeps the id fastConBle.db without a suffix, distinct from the indexed form
     * fastConBle_0.db.
     */
    public static FamilyBean createDefault() {
        FamilyBean familyBean = new FamilyBean();
        familyBean.index = 0;
        familyBean.id = DEFAULT_NAME + ".db";
        familyBean.name = EAppUtils.getStringApp(R.string.home_default_name);
        String shareKey = StorageHelper.readShareKey();
        // Uses the stored share key when it is non-empty, otherwise falls back to the self key.
        familyBean.key = TextUtils.isEmpty(shareKey) ? StorageHelper.readSelfKey() : shareKey;
        return familyBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.index);
        dest.writeString(this.name);
        dest.writeString(this.did);
        dest.writeString(this.token);
        dest.writeString(this.key);
        dest.writeByte(this.isNew ? (byte) 1 : 0);
        dest.writeByte(this.autoPushSubscribe ? (byte) 1 : 0);
    }
}
