/*
 * Static native encrypt and decode helpers for byte arrays, with mrplayer loaded at class init.
 */
package com.dormelin.utils;

public class FenrofenBleUtil {
    static {
        System.loadLibrary("mrplayer");
    }

    public static native byte[] encrypt(byte[] params);

    public static native byte[] decode(byte[] params);

}
