package com.norvidor.ble.fastcon.light.fenrofen.logic;

import com.fenrofen.sdk.bean.CameraInfo;
import com.fenrofen.sdk.bean.VideoTimeRecord;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.fenrofen.player.CameraAbility;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;

/**
 * Links between the app's camera device records and the camera SDK: device ids, kinds, talk type
 * and recording length.
 */
public class MrCommonUtils {
    /** Prefix of a camera device's did; the rest is the camera's cloud device id. */
    public static final String CAMERA_DID_PREFIX = "mr_";

    /** The did a camera gets as an app device. */
    public static String generaDid(CameraInfo info) {
        return info == null ? "" : CAMERA_DID_PREFIX + info.getDeviceID();
    }

    /** The cloud device id of a camera device. */
    public static String getCameraDid(DeviceInfo device) {
        String did = device.did == null ? "" : device.did;
        return did.startsWith(CAMERA_DID_PREFIX) ? did.substring(CAMERA_DID_PREFIX.length()) : did;
    }

    public static boolean checkCameraDevice(DeviceInfo device) {
        return device != null && device.getType() == BLEControlHelper.TYPE_CAMERA;
    }

    /** Talk type the open camera reports in its abilities; 0 without a camera. */
    public static int getTalkType(CameraInfo info) {
        return info == null ? 0 : CameraAbility.getInstance().getTalkType();
    }

    /** Seconds from start to end of a recording; a recording past midnight wraps. */
    public static int getRecorderTime(VideoTimeRecord record) {
        int start = record.StartHour * 3600 + record.StartMinute * 60 + record.StartSecond;
        int end = record.EndHour * 3600 + record.EndMinute * 60 + record.EndSecond;
        return end >= start ? end - start : end + 24 * 3600 - start;
    }
}
