/*
 * Four fixed SimpleDateFormat patterns that differ in day, month and year order and separators.
 */
package com.dalvanix.weather.forecast.realtime.utils;

/**
 * The date patterns (SimpleDateFormat) the unit settings offer besides the system's.
 */
public class DateFormatOptions {
    public static final String[] formats = {"dd/MM/yyyy", "MM/dd/yyyy", "yyyy-MM-dd", "dd MMM yyyy"};
}
