package cn.com.broadlink.blelight.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Stand-in for the BLE mesh SDK's date helper. */
public class EDateUtils {

    /** The date the text gives in the pattern, in the default zone; null if it doesn't parse. */
    public static Date strToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
