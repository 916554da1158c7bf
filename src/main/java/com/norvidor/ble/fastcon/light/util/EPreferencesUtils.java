/*
 * Stores app settings as key-value pairs in a private SharedPreferences file whose name depends on
 * the current family index. Every getter and putter opens the file named by the current
 * PREFERENCE_NAME, so switchFamily redirects later calls without touching data already written.
 * Writes use apply, which updates memory at once and writes to disk in the background.
 */
package com.norvidor.ble.fastcon.light.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of the current family: each family has its own file, chosen by switchFamily.
 */
public class EPreferencesUtils {
    private static final String PREFERENCE_NAME_PREFIX = "PREFERENCE_NAME_FAMILY_";
    /**
     * Starts on family 0; switchFamily(3) makes it PREFERENCE_NAME_FAMILY_3. Public and mutable,
     * so any code can change the target file.
     */
    public static String PREFERENCE_NAME = PREFERENCE_NAME_PREFIX + 0;

    /**
     * Every later read and write goes to the file of the family with this index.
     */
    public static void switchFamily(int familyIndex) {
        PREFERENCE_NAME = PREFERENCE_NAME_PREFIX + familyIndex;
    }

    /**
     * Looked up on each call and never cached, so it follows the latest switchFamily.
     */
    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void clearAll(Context context) {
        // Clears only the current family's file; other families keep their data.
        pref(context).edit().clear().apply();
    }

    public static void putString(Context context, String key, String value) {
        pref(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return pref(context).getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        pref(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return pref(context).getInt(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        pref(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return pref(context).getLong(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        pref(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return pref(context).getBoolean(key, defaultValue);
    }
}
