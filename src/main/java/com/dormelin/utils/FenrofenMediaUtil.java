/*
 * Static native helpers parse alarm images from a buffer, decode a picture to an output path and
 * check a video password, all backed by mrplayer.
 */
package com.dormelin.utils;

public class FenrofenMediaUtil {
    static {
        System.loadLibrary("mrplayer");
    }

    public static native MrNativeAlarmImage[] parseMrAvAlarmImages(byte[] buffer);

    public static native int decodePic(String filePath, String outputPath, byte[] buffer);

    public static native int checkVideoPwd(String filePath, String password);
}
