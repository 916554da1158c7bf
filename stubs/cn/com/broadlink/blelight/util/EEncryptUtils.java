package cn.com.broadlink.blelight.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Stand-in for the BLE mesh SDK's encoding helper: Base64 without line breaks. */
public class EEncryptUtils {

    public static String base64Encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String base64Encode(String text) {
        return text == null ? null : base64Encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The UTF-8 text the Base64 holds; null for null or bad Base64. */
    public static String base64Decode(String base64) {
        try {
            return base64 == null ? null : new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
