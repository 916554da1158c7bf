package com.norvidor.ble.fastcon.light.helper.dev;

import cn.com.broadlink.blelight.util.EConvertUtils;

/**
 * Commands of the dazzle (running-bead) light strip (hex): effect, speed, bead count, IC type
 * and bead order. The first byte tells a new-type light from an old one.
 */
public class BLELightDazzleHelper {

    private static final int HEAD_OLD = 0x30;
    private static final int HEAD_NEW = 0x31;

    public static String dazzleMode(boolean isNew, int effect, int speed, int beadsNumber, int icType, int beadsSort) {
        byte[] bytes = new byte[]{(byte) (isNew ? HEAD_NEW : HEAD_OLD), (byte) effect, (byte) speed,
                (byte) (beadsNumber >> 8), (byte) beadsNumber, (byte) icType, (byte) beadsSort};
        return EConvertUtils.bytes2HexStr(bytes);
    }

    /** For a group, whose lights keep their own bead count. */
    public static String dazzleModeGroup(boolean isNew, int effect, int speed, int icType, int beadsSort) {
        byte[] bytes = new byte[]{(byte) (isNew ? HEAD_NEW : HEAD_OLD), (byte) effect, (byte) speed,
                (byte) icType, (byte) beadsSort};
        return EConvertUtils.bytes2HexStr(bytes);
    }
}
