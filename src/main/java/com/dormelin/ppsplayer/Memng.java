package com.dormelin.ppsplayer;

import android.util.Log;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Book of the direct buffers the player shares with native code: tag and size per buffer, so the
 * memory held can be printed in debug mode.
 */
public class Memng {
    private static final String TAG = "Memng";
    private static final Map<Object, String> sTags = new IdentityHashMap<>();
    private static final Map<Object, Integer> sSizes = new IdentityHashMap<>();
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static synchronized void insert(String tag, Object buffer, int size) {
        if (buffer == null) {
            return;
        }
        sTags.put(buffer, tag);
        sSizes.put(buffer, size);
    }

    public static synchronized void remove(Object buffer) {
        sTags.remove(buffer);
        sSizes.remove(buffer);
    }

    public static synchronized void printMem() {
        if (!sDebug) {
            return;
        }
        long total = 0;
        for (Map.Entry<Object, Integer> e : sSizes.entrySet()) {
            total += e.getValue();
            Log.d(TAG, sTags.get(e.getKey()) + ": " + e.getValue());
        }
        Log.d(TAG, "buffers: " + sSizes.size() + ", bytes: " + total);
    }
}
