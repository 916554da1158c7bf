/*
 * Parcelable country record. CountryContentProvider builds it either from the bundled JSON or from
 * a platform ISO code. Its pinyin, or its country name when pinyin is null, is the key the
 * provider sorts, groups and searches by. provinces holds the next level down and may be null.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A country: code, name, the spelling it is sorted and searched by, and its provinces.
 */
public class CountryInfo implements Parcelable {
    public String code;
    public String country;
    /**
     * For countries built from the platform list, this holds the display name again.
     */
    public String pinyin;
    /**
     * Null when the source gives no provinces. CountryContentProvider then reports an empty list.
     */
    public List<ProvincesInfo> provinces;

    public CountryInfo() {
    }

    public CountryInfo(String code, String country, String pinyin) {
        this.code = code;
        this.country = country;
        this.pinyin = pinyin;
    }

    /**
     * Same field order as writeToParcel. A null provinces list goes out as a null typed list and
     * reads back as null.
     */
    protected CountryInfo(Parcel in) {
        code = in.readString();
        country = in.readString();
        pinyin = in.readString();
        provinces = in.createTypedArrayList(ProvincesInfo.CREATOR);
    }

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public String getPinyin() {
        return pinyin;
    }

    public List<ProvincesInfo> getProvinces() {
        return provinces;
    }

    public void setProvinces(List<ProvincesInfo> provinces) {
        this.provinces = provinces;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(country);
        dest.writeString(pinyin);
        // Each province is written by its own writeToParcel.
        dest.writeTypedList(provinces);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CountryInfo> CREATOR = new Creator<CountryInfo>() {
        @Override
        public CountryInfo createFromParcel(Parcel in) {
            return new CountryInfo(in);
        }

        @Override
        public CountryInfo[] newArray(int size) {
            return new CountryInfo[size];
        }
    };
}
