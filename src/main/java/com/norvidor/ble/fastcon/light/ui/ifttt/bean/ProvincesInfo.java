/*
 * Parcelable province with its cities, the middle level under CountryInfo.provinces. citys may be
 * null, and CountryContentProvider then treats the province as having no cities.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A province: code, name and its cities.
 */
public class ProvincesInfo implements Parcelable {
    private String code;
    private String province;
    private List<CityInfo> citys;

    public ProvincesInfo() {
    }

    /**
     * Reads code, province and cities in write order. A null city list comes back as null.
     */
    protected ProvincesInfo(Parcel in) {
        code = in.readString();
        province = in.readString();
        citys = in.createTypedArrayList(CityInfo.CREATOR);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<CityInfo> getCitys() {
        return citys;
    }

    public void setCitys(List<CityInfo> citys) {
        this.citys = citys;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(province);
        // Null is passed through as null. Otherwise the cities are copied into an ArrayList, and
        // each one is written by CityInfo.writeToParcel.
        dest.writeTypedList(citys == null ? null : new ArrayList<>(citys));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProvincesInfo> CREATOR = new Creator<ProvincesInfo>() {
        @Override
        public ProvincesInfo createFromParcel(Parcel in) {
            return new ProvincesInfo(in);
        }

        @Override
        public ProvincesInfo[] newArray(int size) {
            return new ProvincesInfo[size];
        }
    };
}
