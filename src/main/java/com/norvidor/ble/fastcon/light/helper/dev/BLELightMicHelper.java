package com.norvidor.ble.fastcon.light.helper.dev;

import cn.com.broadlink.blelight.util.EConvertUtils;

/**
 * Command of a light's own microphone rhythm (hex): on/off, rhythm type, sensitivity.
 */
public class BLELightMicHelper {

    private static final int HEAD = 0x40;

    public static String lightMicOpen(boolean enable, int micType, int sensitivity) {
        return EConvertUtils.bytes2HexStr(new byte[]{(byte) HEAD, (byte) (enable ? 1 : 0), (byte) micType, (byte) sensitivity});
    }
}
