package com.norvidor.ble.fastcon.light.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the app language ("en", "zh-cn", ...) to a context's resources.
 */
public class ELangUtils {

    /**
     * "zh-cn" gives Locale("zh", "CN"); an empty lang leaves the phone's locale.
     */
    private static Locale toLocale(String lang) {
        if (TextUtils.isEmpty(lang)) {
            return Locale.getDefault();
        }
        String[] parts = lang.split("[-_]");
        return parts.length > 1 ? new Locale(parts[0], parts[1].toUpperCase(Locale.ENGLISH)) : new Locale(parts[0]);
    }

    public static Context attachBaseContext(Context context, String lang) {
        Locale locale = toLocale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }
}
