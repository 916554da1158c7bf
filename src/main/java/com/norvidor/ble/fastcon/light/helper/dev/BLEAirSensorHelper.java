/*
 * Reads and writes four air-sensor thresholds (types 0 to 3: high and low temperature, high and
 * low humidity) kept as JSON in a device's extended info, and encodes one threshold as a hex
 * command. parseData and saveData share the JSON in DevExtendInfoBean.flutterData. parseData
 * rebuilds a list of AirSensorData in type order. saveData changes one key, writes the JSON back
 * into the device and stores it with StorageHelper.devUpdate. Both methods print any exception and
 * then swallow it.
 */
package com.norvidor.ble.fastcon.light.helper.dev;

import android.text.TextUtils;

import cn.com.broadlink.blelight.util.EAppUtils;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;

import java.util.ArrayList;
import java.util.List;

public class BLEAirSensorHelper {

    /**
     * Encodes type, a length of 1, then the value as three bytes in hex; e.g. type 2 with value 60
     * gives {2, 1, 60}. The value keeps only its low byte.
     */
    public static String setThreshold(int type, int value) {
        int len = 1;
        byte[] bytes = new byte[1 + 1 + len];
        bytes[0] = (byte) type;
        bytes[1] = (byte) len;
        bytes[2] = (byte) value;
        return EConvertUtils.bytes2HexStr(bytes);
    }

    /**
     * A null device gives an empty list. If parsing throws, the list holds only the entries added
     * before the failure, so callers can get fewer than four.
     */
    public static List<AirSensorData> parseData(DeviceInfo info) {
        List<AirSensorData> configDataList = new ArrayList<>();
        if(info == null) {
            return configDataList;
        }
        try {
            DevExtendInfoBean extendInfoBean = info.parseExtendInfo();
            JSONObject configData = JSON.parseObject(extendInfoBean.flutterData);
            // A missing key defaults to 0; when parsing yields null, all four entries default to
            // 0.
            if (configData != null) {
                configDataList.add(new AirSensorData(0, configData.containsKey("highTemp") ? configData.getInteger("highTemp") : 0));
                configDataList.add(new AirSensorData(1, configData.containsKey("") ? configData.getInteger("") : 0));
                configDataList.add(new AirSensorData(2, configData.containsKey("highHumidity") ? configData.getInteger("highHumidity") : 0));
                configDataList.add(new AirSensorData(3, configData.containsKey("lowHumidity") ? configData.getInteger("lowHumidity") : 0));
            } else {
                configDataList.add(new AirSensorData(0, 0));
                configDataList.add(new AirSensorData(1, 0));
                configDataList.add(new AirSensorData(2, 0));
                configDataList.add(new AirSensorData(3, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return configDataList;
    }

    /**
     * A null device is a no-op.
     */
    public static void saveData(DeviceInfo info, AirSensorData newData) {
        if(info == null) {
            return;
        }
        try {
            DevExtendInfoBean extendInfoBean = info.parseExtendInfo();
            // Null or empty flutterData is replaced by an empty JSON object, so the parse returns
            // a map that put can write into.
            if (TextUtils.isEmpty(extendInfoBean.flutterData)) {
                extendInfoBean.flutterData = "{}";
            }
            JSONObject configData = JSON.parseObject(extendInfoBean.flutterData);
            // A type outside 0 to 3 changes no key, yet the JSON is still rewritten and the device
            // still stored.
            switch (newData.type) {
                case 0:
                    configData.put("highTemp", newData.val);
                    break;
                case 1:
                    configData.put("", newData.val);
                    break;
                case 2:
                    configData.put("highHumidity", newData.val);
                    break;
                case 3:
                    configData.put("lowHumidity", newData.val);
                    break;
            }
            // The order matters: the JSON goes into the bean, the bean into the device, then the
            // device is stored; storing earlier would save the old extend info.
            extendInfoBean.flutterData = configData.toJSONString();
            info.modifyExtend(extendInfoBean);
            StorageHelper.devUpdate(info, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The constructor picks the display name from type; for types outside 0 to 3, name stays null.
     */
    public static class AirSensorData {
        public AirSensorData(int type, int val) {
            this.type = type;
            this.val = val;
            switch (type) {
                case 0:
                    this.name = EAppUtils.getString(R.string.common_high_temperature) + "";
                    break;
                case 1:
                    this.name = EAppUtils.getString(R.string.common_low_temperature) + "";
                    break;
                case 2:
                    this.name = EAppUtils.getString(R.string.common_high_humidity) + "";
                    break;
                case 3:
                    this.name = EAppUtils.getString(R.string.common_low_humidity) + "";
                    break;
            }
        }

        public int type;
        public int val;
        public String name;
    }
}
