package com.dalvanix.weather.forecast.realtime.utils;

import android.content.Context;

/**
 * SKELETON (contract for helpers): each member's body is written by the utils helper.
 * "off" is a place's UTC offset in milliseconds.
 */
public class TimeFormatter {
    private static UnsupportedOperationException todo() { return new UnsupportedOperationException("TODO"); }

    /** A time (epoch ms) at a place's offset, in a pattern. */
    public static String formatTime(long millis, int offsetMillis, String pattern) { throw todo(); }
    /** A time at a place's offset, in the 12/24-hour pattern the settings choose. */
    public static String formatTime(long millis, int offsetMillis, Context context) { throw todo(); }
    /** Now at a place's offset, in a pattern. */
    public static String formatTime(long offsetMillis, String pattern) { throw todo(); }
    /** A time at a place's offset, in a pattern, in the device's language. */
    public static String formatTimeLocalized(long millis, int offsetMillis, String pattern, Context context) { throw todo(); }
    /** A date at a place's offset, in the date format the settings choose. */
    public static String formatDate(long millis, int offsetMillis, Context context) { throw todo(); }
    /** A date in a time zone (id), in the date format the settings choose. */
    public static String formatDate(Context context, long millis, String timeZoneId) { throw todo(); }
    /** Today's day name and date at a place's offset. */
    public static String formatToday(Context context, int offsetMillis) { throw todo(); }
}
