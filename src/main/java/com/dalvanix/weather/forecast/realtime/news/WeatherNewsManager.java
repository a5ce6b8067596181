/*
 * Keeps daily weather-news state in shared preferences and decides when the news may appear. The
 * feature must be enabled, the local hour must be 5 or later, and today's date must not already be
 * marked as shown. Callers pair shouldShowWeatherNews with markWeatherNewsShownToday, count how
 * often the turn-off hint was shown, and switch the feature on or off, which notifies EventBus
 * subscribers. It also registers and unregisters one static receiver for screen-on and screen-off
 * broadcasts.
 */
package com.dalvanix.weather.forecast.realtime.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.Event;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

public class WeatherNewsManager {

    /**
     * Preference keys. Renaming any of them loses the value already stored under the old key.
     */
    private static final String SHOW_WEATHER_NEWS_ENABLE = "com.utilitySHOW_WEATHER_NEWS_ENABLE";
    private static final String FLAG_SHOW_WEATHER_NEWS = "com.utilityFLAG_SHOW_WEATHER_NEWS";
    private static final String COUNT_TURN_OFF_DESCRIPTION = "com.utilityCOUNT_TURN_OFF_DESCRIPTION";
    /**
     * Day-month-year text, so two equal strings mean the same calendar day.
     */
    private static final String FORMAT_DATE_4 = "dd/MM/yyyy";
    private static final int COUNT_TURN_OFF_DESCRIPTION_MAX = 10;

    private static ScreenStateReceiver screenStateReceiver;

    public static boolean shouldShowWeatherNews(Context context) {
        if (!SharedPreference.getBoolean(context, SHOW_WEATHER_NEWS_ENABLE, true)) {
            return false;
        }
        // Weather News only shown after 5 AM (5:00)
        boolean isAfter5AM = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH")) >= 5;
        if (!isAfter5AM) {
            return false;
        }
        String dateNow = UtilsLib.getDateTime(System.currentTimeMillis(), FORMAT_DATE_4);
        String dateShownString = SharedPreference.getString(context, FLAG_SHOW_WEATHER_NEWS, "");
        // Stays true all day until markWeatherNewsShownToday stores today's date, and then false
        // until the date string changes.
        return !dateNow.equals(dateShownString);
    }

    public static void markWeatherNewsShownToday(Context context) {
        String dateNow = UtilsLib.getDateTime(System.currentTimeMillis(), FORMAT_DATE_4);
        SharedPreference.setString(context, FLAG_SHOW_WEATHER_NEWS, dateNow);
    }

    public static void increaseTurnOffCount(Context context) {
        // With nothing stored the count starts at 0, so the first call stores 1.
        int countShowed = SharedPreference.getInt(context, COUNT_TURN_OFF_DESCRIPTION, 0);
        countShowed++;
        SharedPreference.setInt(context, COUNT_TURN_OFF_DESCRIPTION, countShowed);
    }

    public static boolean canShowTurnOffDescription(Context context) {
        int countShowed = SharedPreference.getInt(context, COUNT_TURN_OFF_DESCRIPTION, 0);
        // True for stored counts 0 through 9, so after ten increaseTurnOffCount calls it stays
        // false.
        return countShowed < COUNT_TURN_OFF_DESCRIPTION_MAX;
    }

    public static void setWeatherNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, SHOW_WEATHER_NEWS_ENABLE, enabled);
        // Posted after the write, so a subscriber that calls isWeatherNewsEnabled sees the new
        // value.
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    public static boolean isWeatherNewsEnabled(Context context) {
        return SharedPreference.getBoolean(context, SHOW_WEATHER_NEWS_ENABLE, true);
    }

    public static void registerScreenStateReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Each call creates a new receiver and replaces the static reference. Only the latest
            // one can be unregistered through this class, so each register is paired with one
            // unregister.
            screenStateReceiver = new ScreenStateReceiver();
            context.registerReceiver(screenStateReceiver, filter);
        } catch (Exception ex) {
            // Failures are printed, never thrown to the caller.
            ex.printStackTrace();
        }
    }

    public static void unregisterScreenStateReceiver(Context context) {
        try {
            // Only the instance that was registered can be unregistered
            context.unregisterReceiver(screenStateReceiver);
            // Cleared only when unregisterReceiver returns normally. On an exception the old
            // reference stays.
            screenStateReceiver = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
