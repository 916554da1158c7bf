/*
 * Gives this install one random UUID: the first init makes it and stores it in private
 * preferences, and later inits read it back. Each init sets the static UUID field and passes the
 * id to the callback.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvidor.ble.fastcon.light.bean.SimpleCallback;

/**
 * This phone's id among the family members: made once, kept in preferences.
 */
public class UUIDHelper {

    private static final String PREF_NAME = "pref_uuid";
    private static final String KEY_UUID  = "uuid";

    /** Null until init has run. */
    public static volatile String UUID = null;

    public static void init(Context context, SimpleCallback<String> callback) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = pref.getString(KEY_UUID, null);
        if (id == null) {
            id = java.util.UUID.randomUUID().toString();
            // apply saves in the background; the id is used at once either way.
            pref.edit().putString(KEY_UUID, id).apply();
        }
        UUID = id;
        if (callback != null) {
            callback.onCallback(id);
        }
    }
}
