package com.lanvemex.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the transaction screens; times are epoch milliseconds, and a null time gives
 * an empty text.
 */
public class DateUtils {

    public static Date atStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static String getDate(Long time, String pattern) {
        return time == null ? "" : new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(time));
    }

    public static String getTime(Long time, String pattern) {
        return getDate(time, pattern);
    }

    /**
     * "12 Mar 24, 10:15 AM".
     */
    public static String getDisplayableTime(Long time) {
        return getDate(time, "dd MMM yy, hh:mm a");
    }
}
