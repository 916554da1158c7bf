package com.fenrofen.sdk.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrofen.sdk.bean.CameraInfo;
import com.fenrofen.sdk.bean.MultiVideoDevice;
import com.fenrofen.sdk.bean.VideoTimeRecord;
import com.fenrofen.sdk.common.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions about a camera record (kind, power, streams) and parsing of the SD card record list.
 */
public class FenrofenDeviceUtil {

    public static boolean isNvrOrBase(CameraInfo info) {
        if (info == null) {
            return false;
        }
        int type = info.getDevTypeID();
        return type == DeviceType.NVR || type == DeviceType.NVR_NEUTRAL || type == DeviceType.BASE;
    }

    /** A channel of an NVR or base: its own type, or a record that names its NVR. */
    public static boolean isNvrOrBaseChannel(CameraInfo info) {
        return info != null && (info.getDevTypeID() == DeviceType.NVR_CHANNEL || !TextUtils.isEmpty(info.getNvrUUID()));
    }

    public static boolean isLowPowerDevice(CameraInfo info) {
        return info != null && info.isLowPowerDevice();
    }

    /** Stream ids to play: those of a multi-lens camera, else the single stream 0. */
    public static ArrayList<Integer> getVideoStreamId(CameraInfo info) {
        ArrayList<Integer> ids = new ArrayList<>();
        if (info == null) {
            return ids;
        }
        List<MultiVideoDevice> videos = info.getMultipleVideo();
        if (videos != null && !videos.isEmpty()) {
            for (MultiVideoDevice video : videos) {
                ids.add(video.getStreamId());
            }
        } else {
            ids.add(0);
        }
        return ids;
    }

    /**
     * Records of one day from the player's reply: an array of records, at the top level or as
     * the first array value of an object. Text that is not JSON gives an empty list.
     */
    public static ArrayList<VideoTimeRecord> getSDCardVideoRecords(String response) {
        ArrayList<VideoTimeRecord> records = new ArrayList<>();
        JSONArray array = null;
        try {
            Object parsed = JSON.parse(response);
            if (parsed instanceof JSONArray) {
                array = (JSONArray) parsed;
            } else if (parsed instanceof JSONObject) {
                for (Object value : ((JSONObject) parsed).values()) {
                    if (value instanceof JSONArray) {
                        array = (JSONArray) value;
                        break;
                    }
                }
            }
        } catch (RuntimeException e) {
            Logger.w("FenrofenDeviceUtil", "records not parsed: " + e);
        }
        if (array != null) {
            records.addAll(array.toJavaList(VideoTimeRecord.class));
        }
        return records;
    }
}
