/*
 * Builds hex command strings for a light with main and auxiliary channels. It covers off states,
 * RGB, combined colour temperature plus RGB, and a wide white-temperature range. Each method lays
 * out its own bytes and returns them hex-encoded by EConvertUtils. The RGB-only case is passed to
 * BLEControlHelper.generateLightCommandWithState.
 */
package com.norvidor.ble.fastcon.light.helper.dev;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;

public class BLECoexistenceLightHelper {

    public static String mainCw(boolean onOff, int brightness, int cw) {
        // Off gives the single byte "00" whatever brightness and cw are.
        if(!onOff) {
            return "00";
        } else {
            return EConvertUtils.bytes2HexStr(new byte[]{});
        }
    }

    public static String auxCw(boolean onOff, int brightness, int cw) {
        if(!onOff) {
            return "00";
        } else {
            return EConvertUtils.bytes2HexStr(new byte[]{});
        }
    }

    public static String togetherCwCw(boolean onOff, int brightness, int cw, int cw2) {
        if(!onOff) {
            return "00";
        } else {
            return EConvertUtils.bytes2HexStr(new byte[]{});
        }
    }

    public static String auxRgb(boolean onOff, int r, int g, int b, int brightness) {
        return BLEControlHelper.generateLightCommandWithState(onOff, r, g, b, brightness);
    }

    public static String togetherCwRgb(boolean onOff, int brightness, int red, int green, int blue, int cw, int rgbBrightness) {
        // RGB is scaled so the three channels sum to 255, then by rgbBrightness as a percent; e.g.
        // red 100, green 0, blue 100 at 50 gives scale 1.275 and factor 0.5, so r = b = 63 and g =
        // 0.
        float scale = 255f / (red + green + blue);
        float factor = rgbBrightness / 100f;
        byte b;
        byte r;
        byte g;
        b = (byte) (blue * scale * factor);
        r = (byte) (red * scale * factor);
        g = (byte) (green * scale * factor);

        // Returns off only when both the scaled RGB and the white brightness are zero.
        if(r + g + b == 0 && brightness == 0) {
            return "00";
        }

        // Here brightness is on a 0 to 127 scale, and cw splits it between c and w; e.g.
        // brightness 127 with cw 200 gives c = 200 and w = 55.
        factor = brightness / 127f;
        byte c = (byte) (cw * factor);
        byte w = (byte) ((255 - cw) * factor);

        // The byte order is a leading 0xFF, then blue before red and green, then c and w.
        return EConvertUtils.bytes2HexStr(new byte[]{(byte) (0xFF), b, r, g, c, w});
    }

    public static String wideCw(int brightness, int progress) {
        // Keeps the low 7 bits and sets the top bit; e.g. 100 becomes 0xE4.
        brightness = 0x7F & brightness;
        brightness += 0x80;

        int WARM_RANGE = 27;
        int COLD_RANGE = 38;

        int warm;
        int cold;
        int gm;

        // progress runs through three ranges: warm fading out, cold rising, then gm rising
        if (progress < WARM_RANGE) {
            // In this range warm falls from 255 as progress rises while cold stays 255; e.g.
            // progress 10 gives warm 161.
            warm = 0xFF - (int) (progress * 9.444445F);
            cold = 0xFF;
            gm = 0;

        } else if (progress < (WARM_RANGE + COLD_RANGE)) {
            // cold rises from 0; e.g. progress 40 gives cold 87, so the last byte is 168.
            cold = (int) ((progress - WARM_RANGE) * 6.7105265F);
            warm = 0;
            gm = 0;
        } else {
            // gm rises from 0 at progress 65; e.g. progress 70 gives gm 51.
            gm = (int) ((progress - (WARM_RANGE + COLD_RANGE)) * 10.2F);
            warm = 0;
            cold = 0;
        }

        // The layout is brightness, gm, warm, 0, cold, then 255 minus cold; in the gm range cold
        // is 0, so the last byte is 255.
        return EConvertUtils.bytes2HexStr(new byte[]{(byte) brightness, (byte) gm, (byte) warm, 0, (byte) cold, (byte) (0xFF - cold)});
    }



}
