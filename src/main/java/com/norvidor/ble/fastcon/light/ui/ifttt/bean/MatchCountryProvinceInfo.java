/*
 * Immutable triple that CountryContentProvider.findCountryInfoByCode returns. It builds one only
 * when country, province and city codes all match, so there none of the three fields is null.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.bean;

/**
 * The country, province and city that a set of location codes names.
 */
public class MatchCountryProvinceInfo {
    private final CountryInfo countryInfo;
    private final ProvincesInfo provincesInfo;
    private final CityInfo cityInfo;

    public MatchCountryProvinceInfo(CountryInfo countryInfo, ProvincesInfo provincesInfo, CityInfo cityInfo) {
        this.countryInfo = countryInfo;
        this.provincesInfo = provincesInfo;
        this.cityInfo = cityInfo;
    }

    public CountryInfo getCountryInfo() {
        return countryInfo;
    }

    public ProvincesInfo getProvincesInfo() {
        return provincesInfo;
    }

    public CityInfo getCityInfo() {
        return cityInfo;
    }
}
