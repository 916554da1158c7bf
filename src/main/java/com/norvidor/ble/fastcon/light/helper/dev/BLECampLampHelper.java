package com.norvidor.ble.fastcon.light.helper.dev;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.bean.VCampBean;

/**
 * Commands of the camp lamp (type 0xADC3) and the parser of its status report. Each item is
 * type, length, value (as in BLEAirSensorHelper); a report is a run of such items.
 */
public class BLECampLampHelper {

    public static final int TYPE_QUERY          = 0x00;
    public static final int TYPE_RADAR_DISTANCE = 0x01;
    public static final int TYPE_RADAR_MODE     = 0x02;
    public static final int TYPE_DELAY_OFF      = 0x03;
    public static final int TYPE_SOLAR          = 0x04;
    public static final int TYPE_BATTERY        = 0x05;
    public static final int TYPE_BATTERY_STATUS = 0x06;

    private static String item(int type, int... values) {
        byte[] bytes = new byte[2 + values.length];
        bytes[0] = (byte) type;
        bytes[1] = (byte) values.length;
        for (int i = 0; i < values.length; i++) {
            bytes[2 + i] = (byte) values[i];
        }
        return EConvertUtils.bytes2HexStr(bytes);
    }

    public static String getStatus() {
        return item(TYPE_QUERY);
    }

    /** 0 radar off, 1 on, 2 far, 3 middle, 4 near. */
    public static String radarRangeDistance(int distance) {
        return item(TYPE_RADAR_DISTANCE, distance);
    }

    /** 0 none, 1 night light, 2 safe alert, 3 alert disarmed. */
    public static String radarMode(int mode) {
        return item(TYPE_RADAR_MODE, mode);
    }

    /** Seconds the night light stays on, big-endian in two bytes. */
    public static String radarNightLightDelayOff(int seconds) {
        return item(TYPE_DELAY_OFF, (seconds >> 8) & 0xFF, seconds & 0xFF);
    }

    public static String radarSolarEnable(boolean enable) {
        return item(TYPE_SOLAR, enable ? 1 : 0);
    }

    /** Reads the items of a status report (hex); unknown items are skipped. */
    public static VCampBean parseStatus(String raw) {
        VCampBean bean = new VCampBean();
        byte[] bytes = EConvertUtils.hexStr2Bytes(raw);
        int i = 0;
        while (bytes != null && i + 2 <= bytes.length) {
            int type = bytes[i] & 0xFF;
            int len = bytes[i + 1] & 0xFF;
            if (i + 2 + len > bytes.length) {
                break;
            }
            int val = 0;
            for (int k = 0; k < len; k++) {
                val = (val << 8) | (bytes[i + 2 + k] & 0xFF);
            }
            switch (type) {
                case TYPE_RADAR_DISTANCE:
                    bean.radarDistance = val;
                    break;
                case TYPE_RADAR_MODE:
                    bean.radarMode = val;
                    break;
                case TYPE_DELAY_OFF:
                    bean.radarDelayOff = val;
                    break;
                case TYPE_SOLAR:
                    bean.solar = val != 0;
                    break;
                case TYPE_BATTERY:
                    bean.battery = val;
                    break;
                case TYPE_BATTERY_STATUS:
                    bean.batteryStatus = val;
                    break;
                default:
                    break;
            }
            i += 2 + len;
        }
        return bean;
    }
}
