package com.norvidor.ble.fastcon.light.util;

import java.util.regex.Pattern;

/**
 * Text format checks.
 */
public class BLRegexUtils {
    private static final Pattern IP = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    /**
     * True for a dotted IPv4 address such as "192.168.1.20".
     */
    public static boolean isIP(CharSequence input) {
        return input != null && IP.matcher(input).matches();
    }
}
