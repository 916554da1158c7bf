package com.dormelin.ppsplayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the camera's native player (a native library that can't be had here), as a
 * Robolectric shadow: logs in to a camera that the IoT channel reports online, starts and stops its
 * preview, records to the file the app names (an empty file: no picture is drawn), keeps each
 * recording's span as the camera's card would, lists a day's recordings and plays them back.
 * It answers through the callbacks the native code calls.
 */
@Implements(CameraPlayer.class)
public class ShadowCameraPlayer {

    /** Each camera's recordings, by serial number: start and end, to the second. */
    private static final Map<String, List<LocalDateTime[]>> RECORDINGS = new ConcurrentHashMap<>();

    @RealObject
    private CameraPlayer real;
    private String mSn;
    private LocalDateTime mRecordStart;

    @Implementation
    protected int login2(String json, CameraPlayerListener listener) {
        mSn = JSON.parseObject(json).getString("sn").toUpperCase();
        if (!"online".equals(ShadowFenrofenIot.STATUS.get(mSn))) {
            listener.PPFailureError("device status not online");
            return -1;
        }
        listener.PPSuccessHandler(json);
        return 1;
    }

    @Implementation
    protected int ppstartPlay(PPSGLSurfaceView view, PPSMediaCodec codec, ByteBuffer video, AudioTrackPlayer track,
                              ByteBuffer audio, int handle, int port, int stream, int channel, CameraPlayerListener listener) {
        listener.PPSuccessHandler("preview " + stream);
        real.startPlaySuccessCallback();
        return 0;
    }

    @Implementation
    protected int ppstopPlay(int handle, CameraPlayerListener listener) {
        listener.PPSuccessHandler("preview stopped");
        return 0;
    }

    @Implementation
    protected int startRecord(int handle, String path, int type, CameraPlayerListener listener) {
        try {
            new FileOutputStream(path).close();
        } catch (IOException e) {
            listener.PPFailureError(e.getMessage());
            return -1;
        }
        mRecordStart = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        listener.PPSuccessHandler(path);
        return 0;
    }

    @Implementation
    protected int stopRecord(int handle, int type, CameraPlayerListener listener) {
        if (mRecordStart == null) {
            listener.PPFailureError("not recording");
            return -1;
        }
        RECORDINGS.computeIfAbsent(mSn, sn -> new ArrayList<>())
                .add(new LocalDateTime[]{mRecordStart, LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)});
        mRecordStart = null;
        listener.PPSuccessHandler("record stopped");
        return 0;
    }

    /** Camera requests: "search_day_records" lists the recordings that start on the day asked for. */
    @Implementation
    protected int commomrequest2(int handle, String json, CameraPlayerListener listener) {
        JSONObject ask = JSON.parseObject(json);
        if (!"search_day_records".equals(ask.getString("cmd"))) {
            listener.PPFailureError("unsupported: " + ask.getString("cmd"));
            return -1;
        }
        JSONArray out = new JSONArray();
        for (LocalDateTime[] span : RECORDINGS.getOrDefault(mSn, new ArrayList<>())) {
            if (span[0].getYear() == ask.getIntValue("year") && span[0].getMonthValue() == ask.getIntValue("month")
                    && span[0].getDayOfMonth() == ask.getIntValue("day")) {
                out.add(new JSONObject(true).fluentPut("StartHour", span[0].getHour()).fluentPut("StartMinute", span[0].getMinute())
                        .fluentPut("StartSecond", span[0].getSecond()).fluentPut("EndHour", span[1].getHour())
                        .fluentPut("EndMinute", span[1].getMinute()).fluentPut("EndSecond", span[1].getSecond()));
            }
        }
        listener.PPSuccessHandler(out.toJSONString());
        return 0;
    }

    /** Plays back from a yyyyMMddHHmmss time that a recording covers. */
    @Implementation
    protected int ppstartPlayback(PPSGLSurfaceView view, PPSMediaCodec codec, ByteBuffer video, AudioTrackPlayer track,
                                  ByteBuffer audio, int handle, String time, int type, CameraPlayerListener listener) {
        LocalDateTime at = LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        if (RECORDINGS.getOrDefault(mSn, new ArrayList<>()).stream().noneMatch(s -> !at.isBefore(s[0]) && !at.isAfter(s[1]))) {
            listener.PPFailureError("no recording at " + time);
            return -1;
        }
        real.startPlaybackSuccessCallback();
        return 0;
    }

    @Implementation
    protected int ppstopPlayback(int handle, CameraPlayerListener listener) {
        listener.PPSuccessHandler("playback stopped");
        return 0;
    }
}
