package com.norvidor.ble.fastcon.light.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests (MD5, SHA-1, SHA-256), Base64 and AES-CBC over UTF-8 text.
 */
public class EEncryptUtils {

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ENGLISH, "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] MD5(String data) {
        return md5(data);
    }

    public static byte[] md5(String data) {
        return md5(data.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] md5(byte[] data) {
        return digest("MD5", data);
    }

    /**
     * Lower-case hex of the SHA-1 digest (40 digits).
     */
    public static String SHA1(String data) {
        return hex(digest("SHA-1", data.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Lower-case hex of the SHA-256 digest (64 digits).
     */
    public static String SHA256(String data) {
        return hex(digest("SHA-256", data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String base64Encode(String data) {
        return base64Encode(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String base64Decode(String data) {
        return new String(base64DecodeByte(data), StandardCharsets.UTF_8);
    }

    public static byte[] base64DecodeByte(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * AES-CBC without padding mode: the UTF-8 text is filled with zero bytes up to a whole
     * 16-byte block, then encrypted with key and iv. Null when the cipher fails.
     */
    public static byte[] aesNoPadding(byte[] iv, byte[] key, String data) {
        try {
            byte[] raw = data.getBytes(StandardCharsets.UTF_8);
            byte[] block = Arrays.copyOf(raw, (raw.length + 15) / 16 * 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(block);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
