package com.norvidor.ble.fastcon.light.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formatting and parsing in the phone's time zone.
 */
public class EDateUtils {
    private static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";

    public static String getStringByFormat(long millis, String format) {
        return new SimpleDateFormat(TextUtils.isEmpty(format) ? FORMAT_FULL : format, Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * The time given in seconds, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatDate(long seconds) {
        return getStringByFormat(seconds * 1000L, FORMAT_FULL);
    }

    /**
     * The time given in milliseconds, as "yyyy-MM-dd".
     */
    public static String formatYmd(long millis) {
        return getStringByFormat(millis, "yyyy-MM-dd");
    }

    public static String getCurrentDate() {
        return getCurrentDate(FORMAT_FULL);
    }

    public static String getCurrentDate(String format) {
        return getStringByFormat(System.currentTimeMillis(), format);
    }

    public static int getCurrrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrrentMin() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /**
     * Today at the given hour, minute and second, in milliseconds.
     */
    public static long dateToMillis(int hour, int min, int sec) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Parses str with format; null when it does not parse.
     */
    public static Date strToDate(String str, String format) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; null when it does not parse.
     */
    public static Date strToYearDate(String str) {
        return strToDate(str, FORMAT_FULL);
    }

    /**
     * "HH:mm", e.g. 7, 5 gives "07:05".
     */
    public static String toTime(int hour, int min) {
        return String.format(Locale.ENGLISH, "%02d:%02d", hour, min);
    }

    /**
     * Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05".
     */
    public static String getHms(int seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * A duration "mm:ss" or "HH:mm:ss" in milliseconds; 0 when it does not parse.
     */
    public static long time2Ms(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        long seconds = 0;
        try {
            for (String part : time.trim().split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds * 1000L;
    }
}
