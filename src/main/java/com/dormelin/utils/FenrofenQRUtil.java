/*
 * Static native helpers: encryptQR turns a JSON string into bytes and decodeQR turns bytes into
 * bytes, with mrplayer loaded first.
 */
package com.dormelin.utils;

public class FenrofenQRUtil {

    static {
        System.loadLibrary("mrplayer");
    }

    public static native byte[] encryptQR(String json);

    public static native byte[] decodeQR(byte[] buffer);
}
