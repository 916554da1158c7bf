package com.dormelin.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the camera's native QR codec (a native library that can't be had here), as a
 * Robolectric shadow: the Wi-Fi data the app hands in is sealed as plain, readable UTF-8 text.
 */
@Implements(FenrofenQRUtil.class)
public class ShadowFenrofenQRUtil {

    @Implementation
    protected static byte[] encryptQR(String json) {
        return json.getBytes(StandardCharsets.UTF_8);
    }
}
