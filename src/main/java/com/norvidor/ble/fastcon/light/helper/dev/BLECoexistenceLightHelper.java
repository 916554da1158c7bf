package com.norvidor.ble.fastcon.light.helper.dev;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;

public class BLECoexistenceLightHelper {

    public static String mainCw(boolean onOff, int mode, int val) {
        if(!onOff) {
            return "00";
        } else {
            return EConvertUtils.bytes2HexStr(new byte[]{});
        }
    }

    public static String auxCw(boolean onOff, int mode, int val) {
        if(!onOff) {
            return "00";
        } else {
            return EConvertUtils.bytes2HexStr(new byte[]{});
        }
    }

    public static String togetherCwCw(boolean onOff, int mode, int val, int brightness) {
        if(!onOff) {
            return "00";
        } else {
            return EConvertUtils.bytes2HexStr(new byte[]{});
        }
    }

    public static String auxRgb(boolean onOff, int r, int g, int b, int brightness) {
        return BLEControlHelper.generateLightCommandWithState(onOff, r, g, b, brightness);
    }

    public static String togetherCwRgb(boolean onOff, int cold, int green, int blue, int red, int warm, int mode) {
        float sub = 255f / (red + green + blue);
        float selected = mode / 100f;
        byte r;
        byte g;
        byte b;
        r = (byte) (red * sub * selected);
        g = (byte) (green * sub * selected);
        b = (byte) (blue * sub * selected);

        if(r + g + b == 0 && cold == 0) {
            return "00";
        }

        selected = cold / 127f;
        byte c = (byte) (warm * selected);
        byte w = (byte) ((255 - warm) * selected);

        return EConvertUtils.bytes2HexStr(new byte[]{(byte) (0xFF), r, g, b, c, w});
    }

    public static String wideCw(int selectChannel, int progress) {
        selectChannel = 0x7F & selectChannel;
        selectChannel += 0x80;

        int WARM_RANGE = 27;
        int COLD_RANGE = 38;

        int warm;
        int cold;
        int gm;

        // progress runs through three ranges: warm fading out, cold rising, then gm rising
        if (progress < WARM_RANGE) {
            warm = 0xFF - (int) (progress * 9.444445F);
            cold = 0xFF;
            gm = 0;

        } else if (progress < (WARM_RANGE + COLD_RANGE)) {
            cold = (int) ((progress - WARM_RANGE) * 6.7105265F);
            warm = 0;
            gm = 0;
        } else {
            gm = (int) ((progress - (WARM_RANGE + COLD_RANGE)) * 10.2F);
            warm = 0;
            cold = 0;
        }

        return EConvertUtils.bytes2HexStr(new byte[]{(byte) selectChannel, (byte) gm, (byte) warm, 0, (byte) cold, (byte) (0xFF - cold)});
    }



}
