package com.alvoria.phone.utils;

/**
 * Whole numbers from text (surrounding blanks ignored), with a fallback for null or bad text.
 */
public class NumberUtils {

    public static int parseInt(String text, int defaultValue) {
        if (text == null) return defaultValue;
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** 0 for null or bad text. */
    public static int parseInt(String text) { return parseInt(text, 0); }

    public static int toInt(String text) { return parseInt(text, 0); }

    public static int parseIntOrDefault(String text, int defaultValue) { return parseInt(text, defaultValue); }

    /** A server result code such as "401"; -1 when there is none. */
    public static int parseResultCode(String result) { return parseInt(result, -1); }
}
