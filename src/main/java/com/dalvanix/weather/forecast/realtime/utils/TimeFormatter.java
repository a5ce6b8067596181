/*
 * Every method funnels into one private helper that builds a SimpleDateFormat for a pattern, a
 * zone and a locale. Place times use a fixed-offset zone built from the offset, so no daylight
 * rules are applied beyond what the offset already includes. The date methods read their pattern
 * from WeatherUtils.getDateTimePattern.
 */
package com.dalvanix.weather.forecast.realtime.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Formats times at a place: "off" is the place's UTC offset in milliseconds, and the time is
 * formatted in a zone that far from UTC. Times are formatted the US way (plain digits, AM/PM);
 * formatTimeLocalized and the dates in the user's date pattern use the device's language.
 */
public class TimeFormatter {

    private static String format(long millis, TimeZone zone, String pattern, Locale locale) {
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state and
        // must not be shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(zone);
        return format.format(new Date(millis));
    }

    private static TimeZone zone(long offsetMillis) {
        // The "UTC" id is only a label; times shift by the raw offset. For example, 12:00 UTC with
        // an offset of 19800000 ms (5.5 h) prints 17:30 in HH:mm.
        return new SimpleTimeZone((int) offsetMillis, "UTC");
    }

    /** A time (epoch ms) at a place's offset, in a pattern. */
    public static String formatTime(long millis, int offsetMillis, String pattern) {
        return format(millis, zone(offsetMillis), pattern, Locale.US);
    }

    /** A time at a place's offset, in the 12/24-hour pattern the settings choose. */
    public static String formatTime(long millis, int offsetMillis, Context context) {
        return formatTime(millis, offsetMillis, WeatherUtils.getTimeFormat(context));
    }

    /** Now at a place's offset, in a pattern. */
    public static String formatTime(long offsetMillis, String pattern) {
        // With two arguments the long is the offset, not a time. formatTime(offset, "HH:mm")
        // formats the current time, while the three-argument forms take the time first.
        return format(System.currentTimeMillis(), zone(offsetMillis), pattern, Locale.US);
    }

    /** A time at a place's offset, in a pattern, in the device's language. */
    public static String formatTimeLocalized(long millis, int offsetMillis, String pattern, Context context) {
        return format(millis, zone(offsetMillis), pattern, context.getResources().getConfiguration().locale);
    }

    /** A date at a place's offset, in the date format the settings choose. */
    public static String formatDate(long millis, int offsetMillis, Context context) {
        return format(millis, zone(offsetMillis), WeatherUtils.getDateTimePattern(context), Locale.getDefault());
    }

    /** A date in a time zone (id), in the date format the settings choose. */
    public static String formatDate(Context context, long millis, String timeZoneId) {
        // This form uses a named zone, with its daylight rules. An unknown id makes TimeZone fall
        // back to GMT.
        return format(millis, TimeZone.getTimeZone(timeZoneId), WeatherUtils.getDateTimePattern(context),
                Locale.getDefault());
    }

    /** Today's short day name and date at a place's offset, e.g. "Mon 03/06/2024". */
    public static String formatToday(Context context, int offsetMillis) {
        long now = System.currentTimeMillis();
        // Both parts use one reading of now, so the day name and the date cannot straddle
        // midnight.
        return formatTimeLocalized(now, offsetMillis, "EEE", context) + " " + formatDate(now, offsetMillis, context);
    }
}
