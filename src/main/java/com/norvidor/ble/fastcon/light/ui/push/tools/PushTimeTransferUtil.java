/*
 * Turns a push timestamp read in Asia/Shanghai time into a short list label. The label is the time
 * of day for today, a localized "yesterday" string, a weekday name within the past week, or the
 * date otherwise. transferDate parses the first 19 characters and moves the Date into the device's
 * zone with BLDateUtils. It then picks a label from the day distance that daysBetween returns.
 * getWeekOfDate decides between a weekday name and the date for distances of 2 to 6.
 */
package com.norvidor.ble.fastcon.light.ui.push.tools;

import cn.com.broadlink.base.BLDateUtils;
import cn.com.broadlink.blelight.util.EAppUtils;

import com.norvidor.ble.fastcon.light.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PushTimeTransferUtil {

    /**
     * Zone in which every input timestamp is read before conversion.
     */
    private static TimeZone oldTimeZone = TimeZone.getTimeZone("Asia/Shanghai");
    private static TimeZone newTimezone;
    private static final String SOURCE_TIME_ZONE = "Asia/Shanghai";

    /**
     * Filled once at class load, in Calendar order: index 0 is Sunday and index 6 is Saturday.
     * This matches DAY_OF_WEEK - 1 in getWeekOfDate.
     */
    private static String[] weekDays = new String[]{
            EAppUtils.getString(R.string.common_device_notification_center_sun),
            EAppUtils.getString(R.string.common_device_notification_center_mon),
            EAppUtils.getString(R.string.common_device_notification_center_tue),
            EAppUtils.getString(R.string.common_device_notification_center_wed),
            EAppUtils.getString(R.string.common_device_notification_center_thu),
            EAppUtils.getString(R.string.common_device_notification_center_fri),
            EAppUtils.getString(R.string.common_device_notification_center_sat)
    };

    private static final String DATE_FORMAT_PATTERN_19 = "yyyy.MM.dd HH:mm:ss";

    public static String transferDate(String inputDate) {
        String result = null;
        Date date = null;
        String yesterday = null;
        if (inputDate != null) {
            // The device zone is looked up by id. Its raw offset is then replaced with the default
            // zone's current total offset, which includes any daylight-saving shift in effect now.
            newTimezone = TimeZone.getTimeZone(BLDateUtils.getCurrentTimeZone());
            int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            newTimezone.setRawOffset(offset);
            // Input shorter than 19 characters throws StringIndexOutOfBoundsException. Characters
            // past index 19 are ignored.
            date = BLDateUtils.strToYearDate(inputDate.substring(0, 19));
            date = BLDateUtils.changeTimeZone(date, oldTimeZone, newTimezone);
            // The pattern fixes positions: characters 0-9 are the date, 10 is a space, and 11-15
            // are HH:mm.
            result = BLDateUtils.getStringByFormat(date, DATE_FORMAT_PATTERN_19);
            result.substring(0, 10);

            // daysBetween zeroes the time of both Date objects in place, so date reaches
            // getWeekOfDate at midnight with its weekday unchanged. The distance is absolute, so a
            // future time is labeled like a past one.
            switch ((int) daysBetween(new Date(), date)) {
                case 0:
                    // Today keeps the space plus HH:mm, for example " 08:30".
                    result = result.substring(10, 16);
                    break;
                case 1:
                    yesterday = EAppUtils.getString(R.string.common_device_notification_center_yesterday);
                    if (yesterday != null) {
                        result = yesterday;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    result = getWeekOfDate(date, result);
                    // getWeekOfDate returns either a weekday name or the full 19-character string.
                    // Cutting to 10 turns the full string into the date alone and also trims any
                    // long weekday name.
                    if (result.length() > 10) {
                        result = result.substring(0, 10);
                    }
                    break;
                default:
                    result = result.substring(0, 10);
                    break;
            }
        }
        return result;
    }

    private static String getWeekOfDate(Date dt, String defaultDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so both indexes fall in 0..6.
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        calendar.setTime(new Date());
        int currentWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (currentWeek < 0) {
            currentWeek = 0;
        }

        // When today is Sunday, a weekday name is always shown. A Sunday target shows the date,
        // and on Monday every target shows the date. Otherwise a name appears only when the
        // target's index is not later than today's. For example, if today is Wednesday (3), a
        // Saturday target (6) shows the date, while a Monday target (1) shows the Monday name.
        if (currentWeek == 0) {
            return weekDays[w];
        } else if (w == 0) {
            return defaultDate;
        } else if (currentWeek == 1 || w > currentWeek) {
            return defaultDate;
        } else {
            return weekDays[w];
        }
    }

    private static long daysBetween(Date smdate, Date bdate) {
        setTimeZero(smdate);
        setTimeZero(bdate);
        // Milliseconds survive setTimeZero, and the rounding absorbs them. Rounding also lets a
        // 23-hour daylight-saving day count as 1 day.
        long days = Math.round((smdate.getTime() - bdate.getTime()) / (1000.0 * 60 * 60 * 24));
        return Math.abs(days);
    }

    /**
     * Changes the caller's Date directly, using the deprecated local-time setters.
     */
    private static void setTimeZero(Date date) {
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
    }
}
