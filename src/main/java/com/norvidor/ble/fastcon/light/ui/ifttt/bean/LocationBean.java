/*
 * Holds a chosen country, optional province and optional city, each with its display name and its
 * code, and builds a dash-joined label from them. It is built from the picker's info objects or
 * restored from an Android Parcel, whose read order must match the write order: names city,
 * province, country, then codes in the same order.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class LocationBean implements Parcelable {
    public String country;
    public String province;
    public String city;

    public String countryCode;
    public String provinceCode;
    public String cityCode;

    public LocationBean() {
    }

    /**
     * The country may not be null; province and city are null for a country chosen on its own.
     */
    public LocationBean(CountryInfo countryInfo, ProvincesInfo provinesInfo, CityInfo cityInfo) {
        this.country = countryInfo.getCountry();
        this.countryCode = countryInfo.getCode();

        // A null province or city leaves both its name and code null, which getShowName then
        // skips.
        if (provinesInfo != null) {
            this.province = provinesInfo.getProvince();
            this.provinceCode = provinesInfo.getCode();
        }

        if (cityInfo != null) {
            this.city = cityInfo.getCity();
            this.cityCode = cityInfo.getCode();
        }
    }

    /**
     * Joins only non-empty parts: country "France", province empty, city "Paris" gives
     * "France-Paris"; a null country is appended as the text "null".
     */
    public String getShowName() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(country);
        if (!TextUtils.isEmpty(province)) {
            stringBuilder.append("-").append(province);
        }
        if (!TextUtils.isEmpty(city)) {
            stringBuilder.append("-").append(city);
        }
        return stringBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Names go first, from most specific to least, then codes in that same order; the Parcel
        // constructor mirrors this.
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(country);
        dest.writeString(cityCode);
        dest.writeString(provinceCode);
        dest.writeString(countryCode);
    }

    protected LocationBean(Parcel in) {
        this.city = in.readString();
        this.province = in.readString();
        this.country = in.readString();
        this.cityCode = in.readString();
        this.provinceCode = in.readString();
        this.countryCode = in.readString();
    }

    public static final Creator<LocationBean> CREATOR = new Creator<LocationBean>() {
        @Override
        public LocationBean createFromParcel(Parcel source) {
            return new LocationBean(source);
        }

        @Override
        public LocationBean[] newArray(int size) {
            return new LocationBean[size];
        }
    };
}
