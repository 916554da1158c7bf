package com.norvidor.ble.fastcon.light.helper;

/**
 * Parses version segments as unsigned decimal integers.
 */
public class UnsignedIntegerHelper {

    /** Decimal text of 0..4294967295 as an int (values above 2^31-1 wrap); throws NumberFormatException otherwise. */
    public static int parseUnsignedInt(String s) {
        long value = Long.parseLong(s.trim());
        if (value < 0 || value > 0xFFFFFFFFL) {
            throw new NumberFormatException("not an unsigned int: " + s);
        }
        return (int) value;
    }
}
