package com.dalvanix.weather.forecast.realtime.utils;

/**
 * SKELETON (contract for helpers): the date patterns the unit settings offer.
 */
public class DateFormatOptions {
    public static final String[] formats = {};
}
