package com.norvidor.ble.fastcon.light.helper.dev;

import cn.com.broadlink.blelight.util.EConvertUtils;

/**
 * Commands of the fan light (hex): one byte names the function, the next carries its value.
 */
public class BLELightFanHelper {

    public static final int FUNC_ALL_SWITCH = 0x01;
    public static final int FUNC_FAN_SWITCH = 0x02;
    public static final int FUNC_ROTATE_DIR = 0x03;
    public static final int FUNC_FAN_SPEED  = 0x04;
    public static final int FUNC_DELAY_OFF  = 0x05;

    private static String cmd(int func, int value) {
        return EConvertUtils.bytes2HexStr(new byte[]{(byte) func, (byte) value});
    }

    /** Light and fan together on or off. */
    public static String allSwitch(boolean on) {
        return cmd(FUNC_ALL_SWITCH, on ? 1 : 0);
    }

    public static String fanSwitch(boolean on) {
        return cmd(FUNC_FAN_SWITCH, on ? 1 : 0);
    }

    /** true turns forward, false in reverse. */
    public static String fanRotateDir(boolean forward) {
        return cmd(FUNC_ROTATE_DIR, forward ? 0 : 1);
    }

    public static String fanSpeed(int speed) {
        return cmd(FUNC_FAN_SPEED, speed);
    }

    /** Turns the fan off after the given minutes (0 clears it). */
    public static String fanDelayOff(int minute) {
        return EConvertUtils.bytes2HexStr(new byte[]{(byte) FUNC_DELAY_OFF, (byte) (minute >> 8), (byte) minute});
    }
}
