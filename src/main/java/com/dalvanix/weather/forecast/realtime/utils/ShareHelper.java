package com.dalvanix.weather.forecast.realtime.utils;

import android.content.Context;

/**
 * SKELETON (contract for helpers): bodies written by the utils helper.
 */
public class ShareHelper {
    private static UnsupportedOperationException todo() { return new UnsupportedOperationException("TODO"); }

    public static void shareApp(Context context) { throw todo(); }
    public static void openMoreApps(Context context) { throw todo(); }
    /** The store page of the paid (full, pro) version. Callers of openFullVersion point here. */
    public static void openProVersion(Context context) { throw todo(); }
}
