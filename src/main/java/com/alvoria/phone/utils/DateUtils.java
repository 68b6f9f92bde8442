package com.alvoria.phone.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text in the device time zone, with SimpleDateFormat patterns.
 */
public class DateUtils {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Epoch milliseconds as text, e.g. 0 with "yyyy-MM-dd" gives "1970-01-01" in UTC. */
    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    /** The current time as text. */
    public static String format(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    /** The text as epoch milliseconds, or 0 when it does not match the pattern. */
    public static long parseToMillis(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * 1 when the first date is later than the second, -1 when earlier, 0 when equal or when
     * either does not match the pattern.
     */
    public static int compareDate(String first, String second, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            return Integer.signum(f.parse(first).compareTo(f.parse(second)));
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    // Other names the callers use for the same calls
    public static String formatDate(long millis, String pattern) { return format(millis, pattern); }
    public static String formatDate(Date date, String pattern) { return format(date, pattern); }
    public static String formatMillis(long millis, String pattern) { return format(millis, pattern); }
    public static String formatTime(long millis, String pattern) { return format(millis, pattern); }
    public static String formatNow(String pattern) { return format(pattern); }
    public static String getCurrentDate(String pattern) { return format(pattern); }
    public static String currentDateFormat(String pattern) { return format(pattern); }
}
