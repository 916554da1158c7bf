/*
 * Parcelable code-and-name pair at the bottom of the country, province and city tree.
 * ProvincesInfo holds lists of it, and MatchCountryProvinceInfo reports one.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city: code and name.
 */
public class CityInfo implements Parcelable {
    private String code;
    private String city;

    public CityInfo() {
    }

    public CityInfo(String code, String city) {
        this.code = code;
        this.city = city;
    }

    /**
     * Reads code and then city, the order writeToParcel writes them. Changing one order without
     * the other swaps the two fields.
     */
    protected CityInfo(Parcel in) {
        code = in.readString();
        city = in.readString();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(city);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ProvincesInfo uses this through createTypedArrayList to rebuild its city list.
     */
    public static final Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel in) {
            return new CityInfo(in);
        }

        @Override
        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }
    };
}
