/*
 * Holds integer codes for kinds of device, plus a Device annotation for marking values that carry
 * one of these codes. Most codes are small numbers, and a second group starts at 101.
 */
package com.fenrofen.sdk.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DeviceType {
    /**
     * The annotation is kept only in source, so it is dropped at compile time and cannot be read
     * by reflection; it only documents intent.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Device {
    }

    /**
     * 0x11 is 17 in decimal, so it does not clash with the plain codes 1 through 16.
     */
    public static final int BASE = 0x11;
    public static final int NVR = 0x01;
    public static final int IPC = 0x02;
    public static final int BABY_MONITOR = 0x03;
    public static final int DOORBELL = 4;
    public static final int BATTERY_CAMERA = 5;
    public static final int VOICEBELL = 6;
    public static final int CAMERA_4G = 7;
    public static final int FLIGHT_CAMERA = 8;
    public static final int CHIME = 9;
    public static final int NVR_NEUTRAL = 11;
    public static final int JINGLE4 = 12;
    public static final int JINGLE5 = 13;
    public static final int NVR_NEUTRAL_ADD_DEVICE = 14;
    public static final int PICTURE_DOOR_BELL = 15;
    public static final int HUNTING_CAMERA = 16;
    public static final int WIFI_RECEPTACLE = 14;
    /**
     * Codes from 101 upward form a separate range from the 1 to 16 codes above.
     */
    public static final int BABY_IPC = 101;
    public static final int NVR_CHANNEL = 102;
    public static final int PET_CAMERA = 103;
    public static final int WIRE_POE_IPC = 104;
    public static final int BULB_IPC = 105;
    public static final int PAIR_VIDEO = 106;
}
