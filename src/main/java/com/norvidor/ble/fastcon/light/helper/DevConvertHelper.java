/*
 * Copies device fields between the SDK BLEDeviceInfo and the app DeviceInfo, mapping the SDK
 * groupId to the app roomId and onlineState to gatewayOnlineState.
 */
package com.norvidor.ble.fastcon.light.helper;

import cn.com.broadlink.blelight.bean.BLEDeviceInfo;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;

public class DevConvertHelper {

    /**
     * Returns null for null input; fields not copied here keep the defaults of a new DeviceInfo.
     */
    public static DeviceInfo sdkDev2AppDev(BLEDeviceInfo devInfo) {

        if (devInfo == null) {
            return null;
        }

        DeviceInfo appDeviceInfo = new DeviceInfo();

        appDeviceInfo.addr = devInfo.addr;
        appDeviceInfo.did = devInfo.did;
        appDeviceInfo.wifiDid = devInfo.wifiDid;
        appDeviceInfo.name = devInfo.name;
        appDeviceInfo.key = devInfo.key;
        appDeviceInfo.setType(devInfo.type);
        appDeviceInfo.roomId = devInfo.groupId;
        appDeviceInfo.createTime = devInfo.createTime;
        appDeviceInfo.mac = devInfo.mac;
        appDeviceInfo.token = devInfo.token;
        appDeviceInfo.extendInfo = devInfo.extendInfo;
        appDeviceInfo.high = devInfo.high;
        // cnt is kept only for AC types, as one less than the SDK value: SDK 3 becomes 2, while 0
        // or any non-AC type becomes 0.
        appDeviceInfo.cnt = BLEFastconHelper.isAc(devInfo.type) && devInfo.cnt > 0 ? devInfo.cnt - 1 : 0;
        appDeviceInfo.version = devInfo.version;
        appDeviceInfo.gatewayOnlineState = devInfo.onlineState;

        return appDeviceInfo;
    }


    /**
     * Reverse copy of sdkDev2AppDev. cnt is copied as is without adding one, so an AC count of 3
     * read in and written back out becomes 2.
     */
    public static BLEDeviceInfo appDev2SdkDev(DeviceInfo deviceInfo) {

        if (deviceInfo == null) {
            return null;
        }

        BLEDeviceInfo sdkDeviceInfo = new BLEDeviceInfo();
        sdkDeviceInfo.addr = deviceInfo.addr;
        sdkDeviceInfo.did = deviceInfo.did;
        sdkDeviceInfo.wifiDid = deviceInfo.wifiDid;
        sdkDeviceInfo.name = deviceInfo.name;
        sdkDeviceInfo.key = deviceInfo.key;
        sdkDeviceInfo.type = deviceInfo.getType();
        sdkDeviceInfo.groupId = deviceInfo.roomId;
        sdkDeviceInfo.createTime = deviceInfo.createTime;
        sdkDeviceInfo.mac = deviceInfo.mac;
        sdkDeviceInfo.token = deviceInfo.token;
        sdkDeviceInfo.extendInfo = deviceInfo.extendInfo;
        sdkDeviceInfo.high = deviceInfo.high;
        sdkDeviceInfo.cnt = deviceInfo.cnt;
        sdkDeviceInfo.version = deviceInfo.version;
        sdkDeviceInfo.onlineState = deviceInfo.gatewayOnlineState;

        return sdkDeviceInfo;
    }

}
