/*
 * Thin wrappers over the default SharedPreferences. Each call looks the file up again, reads with
 * a fixed default and writes through apply, so a read right after a save in the same process
 * already sees the new value while the disk write finishes later. Objects pass through one shared
 * Gson as JSON strings.
 */
package com.dalvanix.weather.forecast.realtime.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's settings and small objects, kept in the default SharedPreferences; objects as JSON.
 */
public class PreferenceHelper {
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanSPR(String key, Context context) {
        // A key never written reads as false, so every switch starts off; isLockScreenEnabled
        // relies on this.
        return prefs(context).getBoolean(key, false);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntSPR(String key, Context context) {
        // A key never written reads as 0.
        return prefs(context).getInt(key, 0);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * @return null when nothing is stored under the key
     */
    public static String getStringSPR(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * @return the object stored as JSON under the key, or null when there is none
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        // The caller passes the full Type, such as a TypeToken for List<Address>, and casts the
        // Object it gets back.
        String json = prefs(context).getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }

    public static void saveObjectSPR(Object value, String key, Context context) {
        prefs(context).edit().putString(key, GSON.toJson(value)).apply();
    }

    public static boolean isLockScreenEnabled(Context context) {
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    /**
     * @return the radar type picked last, or "" when none was
     */
    public static String getRadarType(Context context) {
        // Unlike getStringSPR, a missing value reads as "" rather than null.
        return prefs(context).getString("KEY_RADAR_TYPE", "");
    }

    public static void setRadarType(Context context, String type) {
        prefs(context).edit().putString("KEY_RADAR_TYPE", type).apply();
    }
}
