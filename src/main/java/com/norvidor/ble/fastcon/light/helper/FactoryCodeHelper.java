/*
 * Reports whether a device's factory code equals CODE_MG (0x11); a null device gives false.
 */
package com.norvidor.ble.fastcon.light.helper;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;

public class FactoryCodeHelper {

    public static final int CODE_MG = 0x11;

    public static boolean isMg(DeviceInfo deviceInfo) {

        if (deviceInfo == null) {
            return false;
        }

        if (deviceInfo.getFactoryCode() == CODE_MG) {
            return true;
        }

        return false;
    }

}
