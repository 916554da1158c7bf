package cn.com.broadlink.blelight.util;

import android.content.Context;

/** Stand-in for the BLE mesh SDK's conversion helpers: bytes and hex, dp and px. */
public class EConvertUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Lowercase hex of the bytes; "" for null. */
    public static String bytes2HexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[data[i] & 0x0F];
        }
        return new String(out);
    }

    /** Bytes of a hex string of whole bytes; null when it is null, of odd length or not hex. */
    public static byte[] hexStr2Bytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int h = Character.digit(hex.charAt(i * 2), 16);
            int l = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (h < 0 || l < 0) {
                return null;
            }
            out[i] = (byte) ((h << 4) | l);
        }
        return out;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
