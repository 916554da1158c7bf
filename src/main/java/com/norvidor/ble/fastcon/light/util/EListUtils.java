/*
 * Null-tolerant emptiness check: a null collection counts as empty.
 */
package com.norvidor.ble.fastcon.light.util;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class EListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
