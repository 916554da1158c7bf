package com.norvidor.ble.fastcon.light.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Language and country of the phone.
 */
public class BLPhoneUtils {

    /**
     * The phone's language, e.g. "en" or "zh-CN".
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * The upper-case country code, taken from the SIM card, else the mobile network, else the
     * phone's locale; "" when none is known.
     */
    public static String getCountryStrong() {
        String country = null;
        TelephonyManager tm = (TelephonyManager) EAppUtils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.ENGLISH);
    }
}
