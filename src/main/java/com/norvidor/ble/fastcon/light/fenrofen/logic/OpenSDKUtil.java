/*
 * Static helpers for a camera playback feature. They resolve app-specific folders for the camera
 * cache, recordings, captures and streams. They also format Calendar and Date values as text, turn
 * a count of seconds into a clock-style label, and count whole days between two calendars. The
 * methods share no mutable state, and each formatter builds a fresh SimpleDateFormat per call.
 */
package com.norvidor.ble.fastcon.light.fenrofen.logic;

import android.os.Environment;

import cn.com.broadlink.blelight.util.EAppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OpenSDKUtil {
    /**
     * Evaluated once, when the class is initialized, so the application returned by
     * EAppUtils.getApp() must already exist the first time this class is touched; getStreamsFolder
     * appends to this value.
     */
    private static final String CAMERA_FOLDER = EAppUtils.getApp().getExternalCacheDir() + "/Camera";

    public static final String PRE_REAL_PLAY = "origin_video_real_play_";
    public static final String PRE_PLAY_BACK_ = "origin_video_play_back_";
    private static final String TAG = "OpenSDKUtil";
    public static String getCameraFolder() {
        return CAMERA_FOLDER;
    }

    public static String getRecordsFolder() {
        return EAppUtils.getApp().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath();
    }

    public static String getCapturesFolder() {
        return EAppUtils.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
    }

    public static String getStreamsFolder() {
        return CAMERA_FOLDER + "/Streams";
    }

    public static String OSD2Time(Calendar calendar) {
        // Formats the calendar's instant in the JVM default time zone, not the calendar's own
        // zone, as 24-hour fields such as 14:05:09.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(calendar.getTimeInMillis());
    }


    public static String calendar2String(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
    }


    public static String date2String(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }


    /**
     * Treats duration as seconds. The hour part appears only when it is nonzero and is padded to
     * two digits, while minutes and seconds are always two digits. For example, 3725 splits into
     * hour 1, minute 2 and second 5, giving "01:02:05"; 65 gives "01:05"; 36000 gives "10:00:00".
     */
    public static String convert2UIDuration(int duration) {
        int hour = duration / 3600;
        int minute = duration % 3600 / 60;
        int second = duration % 60;
        String resultHour = "";
        if (hour < 10) {
            if (hour == 0) {
                resultHour = "";
            } else {
                resultHour = "0" + String.valueOf(hour);
            }
        } else {
            resultHour = String.valueOf(hour);
        }
        String resultMinute = "";
        if (minute < 10) {
            resultMinute = "0" + String.valueOf(minute);
        } else {
            resultMinute = String.valueOf(minute);
        }
        String resultSecond = "";
        if (second < 10) {
            resultSecond = "0" + String.valueOf(second);
        } else {
            resultSecond = String.valueOf(second);
        }
        return resultHour.concat(hour == 0 ? "" : ":").concat(resultMinute).concat(":").concat(resultSecond);
    }


    /**
     * Same layout as the int overload, for long counts such as the Rx interval ticks the playback
     * controller shows while recording.
     */
    public static String convert2UIDuration(long duration) {
        long hour = duration / 3600;
        long minute = duration % 3600 / 60;
        long second = duration % 60;
        String resultHour = "";
        if (hour < 10) {
            if (hour == 0) {
                resultHour = "";
            } else {
                resultHour = "0" + String.valueOf(hour);
            }
        } else {
            resultHour = String.valueOf(hour);
        }
        String resultMinute = "";
        if (minute < 10) {
            resultMinute = "0" + String.valueOf(minute);
        } else {
            resultMinute = String.valueOf(minute);
        }
        String resultSecond = "";
        if (second < 10) {
            resultSecond = "0" + String.valueOf(second);
        } else {
            resultSecond = String.valueOf(second);
        }
        return resultHour.concat(hour == 0 ? "" : ":").concat(resultMinute).concat(":").concat(resultSecond);
    }

    /**
     * Clears both copies to local midnight so only the calendar day counts, then divides the
     * millisecond gap by one day and rounds. The rounding absorbs 23- or 25-hour days at
     * daylight-saving shifts. The result is start minus end, so a start on the 10th and an end on
     * the 7th give 3, and the reverse gives -3. Both arguments are cloned, so the callers'
     * calendars stay unchanged.
     */
    public static int getGapCount(Calendar startDate, Calendar endDate) {
        Calendar fromCalendar = (Calendar) startDate.clone();
        Calendar toCalendar = (Calendar) endDate.clone();
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);
        return (int) Math.round((double) (fromCalendar.getTimeInMillis() - toCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24));
    }
}
