/*
 * Computes the HMAC-SHA1 of a UTF-8 string under a UTF-8 key and returns the raw 20-byte digest.
 */
package com.fenrofen.sdk.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 of the SDK's passwords and signatures.
 */
public class HmacshaUtil {
    private static final String HMAC_SHA1 = "HmacSHA1";

    public static byte[] HmacSHA1Encrypt(String data, String key) throws Exception {
        Mac mac = Mac.getInstance(HMAC_SHA1);
        // A null key or null data throws NullPointerException before any digest is made.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA1));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }
}
