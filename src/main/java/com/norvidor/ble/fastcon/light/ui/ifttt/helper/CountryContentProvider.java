/*
 * Process-wide singleton that holds the country list once loaded, along with the same countries
 * grouped by the first letter of their sort key. initData loads on a background thread and posts
 * the grouped map to the main thread. The query methods go through countries(), which loads on the
 * caller's thread if nothing is loaded yet. Both paths load under the lock on mCountryList and
 * only while it is empty, so loading happens once. Province and city lookups walk from country to
 * province to city, matching codes case-insensitively, and return an empty list or null on any
 * miss.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.helper;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.CityInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.CountryInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.MatchCountryProvinceInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.ProvincesInfo;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The countries (with provinces and cities where known) the location pickers offer. They come
 * from the asset config/country_list.json when the app ships one (a JSON array of countries with
 * provinces and citys), otherwise from the platform's ISO country list.
 */
public class CountryContentProvider {

    /**
     * Read through the app's AssetManager. A missing or unreadable file leads to the platform
     * fallback.
     */
    private static final String ASSET = "config/country_list.json";

    /** Told when loading starts and when the countries, grouped by first letter, are ready. */
    public interface OnCountryDataLoadLister {
        void onStartLoadData();

        void onLoadSuccess(HashMap<String, ArrayList<CountryInfo>> handledData);
    }

    /**
     * volatile, so that the unsynchronized first check in getInstance never sees a partly built
     * instance from another thread.
     */
    private static volatile CountryContentProvider instance;

    /**
     * Guarded by its own monitor. load fills it once, and after that it is only read.
     */
    private final List<CountryInfo> mCountryList = new ArrayList<>();
    /**
     * Maps a first letter to its countries. It is built alongside mCountryList in load and handed
     * to listeners as is, not copied.
     */
    private final HashMap<String, ArrayList<CountryInfo>> mGrouped = new HashMap<>();
    /**
     * Uses the main looper so that listener callbacks run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private CountryContentProvider() {
    }

    public static CountryContentProvider getInstance() {
        if (instance == null) {
            synchronized (CountryContentProvider.class) {
                if (instance == null) {
                    instance = new CountryContentProvider();
                }
            }
        }
        return instance;
    }

    /** Loads once (off the main thread); the listener, if any, hears back on the main thread. */
    public void initData(final OnCountryDataLoadLister listener) {
        // onStartLoadData runs on the calling thread, before the worker starts.
        if (listener != null) {
            listener.onStartLoadData();
        }
        // Each call starts a new thread. The lock below makes a concurrent second call wait and
        // then skip loading.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mCountryList) {
                    if (mCountryList.isEmpty()) {
                        load();
                    }
                }
                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener receives the shared map even when an earlier call did
                            // the loading.
                            listener.onLoadSuccess(mGrouped);
                        }
                    });
                }
            }
        }).start();
    }

    private void load() {
        List<CountryInfo> list = null;
        // try-with-resources closes the asset stream. A missing asset throws here and lands in the
        // catch.
        try (InputStream in = EAppUtils.getApp().getAssets().open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies the whole asset into memory in 8 KB chunks, so the JSON is parsed from one
            // string.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // fastjson maps each array element onto CountryInfo's fields, including nested
            // provinces and citys.
            list = JSON.parseArray(out.toString("UTF-8"), CountryInfo.class);
        } catch (Exception e) {
            // no bundled list: the platform's countries are used
        }
        // An unreadable asset, bad JSON or an empty array all fall back to the platform list.
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
            for (String code : Locale.getISOCountries()) {
                // Uses the display name in the default locale. It serves as both the name and the
                // sort spelling, and these countries have no provinces.
                String name = new Locale("", code).getDisplayCountry();
                list.add(new CountryInfo(code, name, name));
            }
        }
        // Sorting happens before grouping, so each letter's group keeps this case-insensitive
        // order.
        Collections.sort(list, new Comparator<CountryInfo>() {
            @Override
            public int compare(CountryInfo a, CountryInfo b) {
                return sortKey(a).compareToIgnoreCase(sortKey(b));
            }
        });
        mCountryList.addAll(list);
        for (CountryInfo info : list) {
            // The first character is uppercased. For example, sort key "zhongguo" goes under "Z",
            // and an empty key goes under "#".
            String key = sortKey(info).isEmpty() ? "#" : sortKey(info).substring(0, 1).toUpperCase(Locale.ENGLISH);
            ArrayList<CountryInfo> group = mGrouped.get(key);
            if (group == null) {
                group = new ArrayList<>();
                mGrouped.put(key, group);
            }
            group.add(info);
        }
    }

    private static String sortKey(CountryInfo info) {
        // Falls back from pinyin to the country name and then to "", so comparisons never meet
        // null.
        String key = info.getPinyin() != null ? info.getPinyin() : info.getCountry();
        return key == null ? "" : key;
    }

    /**
     * Loads lazily for callers that query before initData. It returns the internal list itself.
     */
    private List<CountryInfo> countries() {
        synchronized (mCountryList) {
            if (mCountryList.isEmpty()) {
                load();
            }
            return mCountryList;
        }
    }

    /** Countries whose name or spelling contains the key (any case). */
    public ArrayList<CountryInfo> searchCountry(String key) {
        ArrayList<CountryInfo> result = new ArrayList<>();
        // A null key becomes "", which every string contains, so all countries with a name or
        // spelling match. For example, "an" becomes "AN" and matches "Canada".
        String k = key == null ? "" : key.toUpperCase(Locale.ENGLISH);
        for (CountryInfo info : countries()) {
            if ((info.getCountry() != null && info.getCountry().toUpperCase(Locale.ENGLISH).contains(k))
                    || (info.getPinyin() != null && info.getPinyin().toUpperCase(Locale.ENGLISH).contains(k))) {
                result.add(info);
            }
        }
        return result;
    }

    private CountryInfo country(String code) {
        for (CountryInfo info : countries()) {
            // Returns the first case-insensitive match. A null code matches nothing, because
            // equalsIgnoreCase(null) is false.
            if (info.getCode() != null && info.getCode().equalsIgnoreCase(code)) {
                return info;
            }
        }
        return null;
    }

    public List<ProvincesInfo> queryProvinceList(String countryCode) {
        CountryInfo info = country(countryCode);
        // An unknown country or missing provinces yields a new empty list. Otherwise this is the
        // country's own list, so changes made through it reach the cached data.
        return info == null || info.getProvinces() == null ? new ArrayList<ProvincesInfo>() : info.getProvinces();
    }

    private ProvincesInfo province(String countryCode, String provinceCode) {
        for (ProvincesInfo p : queryProvinceList(countryCode)) {
            if (p.getCode() != null && p.getCode().equalsIgnoreCase(provinceCode)) {
                return p;
            }
        }
        return null;
    }

    public List<CityInfo> queryCityList(String countryCode, String provinceCode) {
        ProvincesInfo p = province(countryCode, provinceCode);
        // Same rule one level down: a new empty list on a miss, otherwise the province's own city
        // list.
        return p == null || p.getCitys() == null ? new ArrayList<CityInfo>() : p.getCitys();
    }

    public boolean containCityList(String countryCode, String provinceCode) {
        return !queryCityList(countryCode, provinceCode).isEmpty();
    }

    /** The places the codes name; null unless country, province and city are all known. */
    public MatchCountryProvinceInfo findCountryInfoByCode(String countryCode, String provinceCode, String cityCode) {
        CountryInfo c = country(countryCode);
        // The province is searched only when the country exists. province() then looks the country
        // up again.
        ProvincesInfo p = c == null ? null : province(countryCode, provinceCode);
        if (p == null) {
            return null;
        }
        // The city code is matched case-insensitively. If no city matches, the method falls
        // through to null.
        for (CityInfo city : queryCityList(countryCode, provinceCode)) {
            if (city.getCode() != null && city.getCode().equalsIgnoreCase(cityCode)) {
                return new MatchCountryProvinceInfo(c, p, city);
            }
        }
        return null;
    }
}
