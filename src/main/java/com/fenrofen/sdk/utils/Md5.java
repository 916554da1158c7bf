package com.fenrofen.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of request bodies, as Base64 text (the form a Content-MD5 header takes).
 */
public class Md5 {
    private static final Md5 INSTANCE = new Md5();

    public static Md5 getInstance() {
        return INSTANCE;
    }

    public String encrypt(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return BaseUtils.encode(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
