package cn.com.broadlink.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Stand-in for the base SDK's date helper. */
public class BLDateUtils {

    /** The id of the phone's time zone. */
    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" (or with dots for dashes); null if neither fits. */
    public static Date strToYearDate(String text) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd HH:mm:ss"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    /** The date whose wall time in newZone is the given date's wall time in oldZone. */
    public static Date changeTimeZone(Date date, TimeZone oldZone, TimeZone newZone) {
        if (date == null) {
            return null;
        }
        return new Date(date.getTime() - oldZone.getRawOffset() + newZone.getRawOffset());
    }

    public static String getStringByFormat(Date date, String format) {
        return date == null ? null : new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }
}
