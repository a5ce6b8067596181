package com.dalvanix.weather.forecast.realtime.utils;

/**
 * SKELETON (contract for helpers): bodies written by the utils helper.
 */
public class BackgroundUtils {
    /** The widget background for a weather icon id ("" gives the default). */
    public static int getBackgroundResource(String icon) { throw new UnsupportedOperationException("TODO"); }
}
