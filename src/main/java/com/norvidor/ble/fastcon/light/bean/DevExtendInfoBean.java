/*
 * Bundles optional extra settings for one device: VGroupBean lists, curtain, light, radar, camp
 * and gateway sub-beans, bound devices, two int settings and a string. Every field travels through
 * a Parcel. writeToParcel and the Parcel constructor walk the fields in one fixed order, so a new
 * field must be added at the same position in both.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DevExtendInfoBean implements Parcelable {

    /**
     * Starts as an empty list, while subs and the single sub-beans start null until set.
     */
    public List<VGroupBean> vGroups   = new ArrayList<>();
    public List<VGroupBean> subs      = null;

    public VCurtainBean      curtainLimit = null;
    public List<VBIndBean>      bindDevices = null;
    public VLightDazzleBean  lightDazzle  = null;
    public VLightMainBean    group        = null;
    public VLightBean        light        = null;
    public VRadarSceneBean   radarScene   = null;
    public VRadarBean        radar        = null;
    public VRadarWorkTimeBean work_time    = null;
    public VCampBean        camp         = null;
    public VLanGwBean  gateway      = null;
    public int    backlight;
    public int    recover;
    public String flutterData;

    /**
     * backlight and recover default to 10 only for new beans; the Parcel constructor replaces both
     * with the parcelled values.
     */
    public DevExtendInfoBean() {
        this.backlight = 10;
        this.recover = 10;
    }

    protected DevExtendInfoBean(Parcel in) {
        // Lists come back through createTypedArrayList, which returns null when a null list was
        // written, so vGroups may be null after unparcelling even though it starts empty.
        vGroups = in.createTypedArrayList(VGroupBean.CREATOR);
        subs = in.createTypedArrayList(VGroupBean.CREATOR);
        curtainLimit = in.readParcelable(VCurtainBean.class.getClassLoader());
        bindDevices = in.createTypedArrayList(VBIndBean.CREATOR);
        lightDazzle = in.readParcelable(VLightDazzleBean.class.getClassLoader());
        group = in.readParcelable(VLightMainBean.class.getClassLoader());
        light = in.readParcelable(VLightBean.class.getClassLoader());
        radarScene = in.readParcelable(VRadarSceneBean.class.getClassLoader());
        radar = in.readParcelable(VRadarBean.class.getClassLoader());
        work_time = in.readParcelable(VRadarWorkTimeBean.class.getClassLoader());
        camp = in.readParcelable(VCampBean.class.getClassLoader());
        gateway = in.readParcelable(VLanGwBean.class.getClassLoader());
        backlight = in.readInt();
        recover = in.readInt();
        flutterData = in.readString();
    }

    public static final Creator<DevExtendInfoBean> CREATOR = new Creator<DevExtendInfoBean>() {
        @Override
        public DevExtendInfoBean createFromParcel(Parcel in) {
            return new DevExtendInfoBean(in);
        }

        @Override
        public DevExtendInfoBean[] newArray(int size) {
            return new DevExtendInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(vGroups);
        dest.writeTypedList(subs);
        // Single beans go through writeParcelable, which records the class name so readParcelable
        // can rebuild them with the given class loader, and records null for unset ones.
        dest.writeParcelable(curtainLimit, flags);
        dest.writeTypedList(bindDevices);
        dest.writeParcelable(lightDazzle, flags);
        dest.writeParcelable(group, flags);
        dest.writeParcelable(light, flags);
        dest.writeParcelable(radarScene, flags);
        dest.writeParcelable(radar, flags);
        dest.writeParcelable(work_time, flags);
        dest.writeParcelable(camp, flags);
        dest.writeParcelable(gateway, flags);
        dest.writeInt(backlight);
        dest.writeInt(recover);
        dest.writeString(flutterData);
    }
}
