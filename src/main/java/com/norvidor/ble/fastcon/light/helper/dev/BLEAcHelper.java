/*
 * Builds air-conditioner command bytes and maps mode and fan-speed codes to string and image
 * resource ids for display. genCommandWithType makes a three-byte command for a single attribute,
 * chosen by an ACTypeEnum code. genCommandWithStatus packs a whole BLESceneAcStatus into four
 * bytes. The mode and speed lookups fall back to the auto resources for any code they do not list.
 * BLESceneAcStatus.parseDesc uses the string lookups to build a text summary.
 */
package com.norvidor.ble.fastcon.light.helper.dev;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

public class BLEAcHelper {

    /**
     * Power codes held in BLESceneAcStatus.pwr; genCommandWithStatus treats any non-zero value as
     * on.
     */
    public static class ACPwrEnum {
        public static final int close = 0;
        public static final int open = 1;
    }

    /**
     * Apart from auto, each mode is a single bit (1, 2, 4, 8), so values such as 3 have no name
     * here.
     */
    public static class ACModelEnum {
        public static final int auto = 0;
        public static final int hot = 1;
        public static final int cold = 2;
        public static final int wind = 4;
        public static final int dewet = 8;
    }

    public static class ACSpeedEnum {
        public static final int auto = 0;
        public static final int low = 1;
        public static final int medium =  2;
        public static final int high = 3;
    }

    /**
     * Written as the first byte of genCommandWithType to select which attribute the value byte
     * sets.
     */
    public static class ACTypeEnum {
        public static final int pwr = 0;
        public static final int model = 1;
        public static final int temperature = 2;
        public static final int speed = 3;
    }

    /**
     * The layout is type, a length byte fixed at 1, then the value; e.g. type temperature (2) with
     * val 24 gives {2, 1, 24}. val keeps only its low 8 bits, so 300 becomes 44.
     */
    public static byte[] genCommandWithType(int type, int val) {
        return new byte[]{(byte) type, (byte) 1, (byte) val};
    }

    public static byte[] genCommandWithStatus(BLESceneAcStatus status) {
        byte[] command = new byte[4];
        // When pwr is 0 the array stays all zeros, so an off status always sends {0, 0, 0, 0}
        // whatever mode, temperature and speed hold.
        if (status.pwr != 0) {
            command[0] = (byte) status.pwr;
            command[1] = (byte) status.mode;
            command[2] = (byte) status.temperature;
            command[3] = (byte) status.speed;
        }
        return command;
    }

    /**
     * Returns a string resource id, not text; 0 and every code other than 1, 2, 4 and 8 give the
     * auto label.
     */
    public static int getModeStr(byte mode) {
        switch (mode) {
            case ACModelEnum.hot:
                return R.string.device_ac_mode_hot;
            case ACModelEnum.cold:
                return R.string.device_ac_mode_cold;
            case ACModelEnum.wind:
                return R.string.device_ac_mode_wind;
            case ACModelEnum.dewet:
                return R.string.device_ac_mode_dewet;
            case ACModelEnum.auto:
            default:
                return R.string.device_ac_auto;
        }
    }

    /**
     * Same mapping as getModeStr but to mipmap icons; unlisted codes get the auto icon.
     */
    public static int getModeImg(byte mode) {
        switch (mode) {
            case ACModelEnum.hot:
                return R.mipmap.icon_hot_black;
            case ACModelEnum.cold:
                return R.mipmap.icon_cold_black;
            case ACModelEnum.wind:
                return R.mipmap.icon_supply_black;
            case ACModelEnum.dewet:
                return R.mipmap.icon_dehumid_black;
            case ACModelEnum.auto:
            default:
                return R.mipmap.icon_auto_black;
        }
    }

    /**
     * Speeds 1 to 3 get their own labels; 0 and any other value share the auto label that
     * getModeStr also uses.
     */
    public static int getSpeedStr(byte speed) {
        switch (speed) {
            case ACSpeedEnum.low:
                return R.string.device_ac_speed_low;
            case ACSpeedEnum.medium:
                return R.string.device_ac_speed_medium;
            case ACSpeedEnum.high:
                return R.string.device_ac_speed_high;
            case ACSpeedEnum.auto:
            default:
                return R.string.device_ac_auto;
        }
    }

    /**
     * Unlisted speeds fall back to the same auto icon that getModeImg uses.
     */
    public static int getSpeedImg(byte speed) {
        switch (speed) {
            case ACSpeedEnum.low:
                return R.mipmap.icon_wind_1_black;
            case ACSpeedEnum.medium:
                return R.mipmap.icon_wind_3_black;
            case ACSpeedEnum.high:
                return R.mipmap.icon_wind_5_black;
            case ACSpeedEnum.auto:
            default:
                return R.mipmap.icon_auto_black;
        }
    }

    /**
     * Mutable scene state; the no-argument constructor gives on, auto mode, temperature 26 and
     * auto speed.
     */
    public static class BLESceneAcStatus {

        public int pwr = 1;
        public int mode = 0; // see ACModelEnum
        public int temperature = 26;
        public int speed = 0; // see ACSpeedEnum

        public BLESceneAcStatus() { }

        public BLESceneAcStatus(int pwr, int mode, int temperature, int speed) {
            this.pwr = pwr;
            this.mode = mode;
            this.temperature = temperature;
            this.speed = speed;
        }

        /**
         * Only pwr exactly 1 gives the on description; any other value gives the off string, while
         * genCommandWithStatus treats every non-zero pwr as on.
         */
        public String parseDesc() {
            if (this.pwr == 1) {
                // mode and speed are narrowed to byte before the lookup, so values outside
                // -128..127 wrap before they are matched.
                return String.format("",
                        this.temperature, EAppUtils.getString(BLEAcHelper.getModeStr((byte) this.mode)),
                        EAppUtils.getString(BLEAcHelper.getSpeedStr((byte) this.speed)));
            } else {
                return EAppUtils.getString(R.string.common_off);
            }
        }
    }
}
