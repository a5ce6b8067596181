/*
 * Maps a forecast icon id string to a widget background drawable through a single switch. Any id
 * not listed falls to the default branch and gets the partly-cloudy-day background;
 * "partly-cloudy-day" itself is one such id. WeatherUtils.getBackgroundResource does the same job
 * for the home screen's backgrounds.
 */
package com.dalvanix.weather.forecast.realtime.utils;

import com.rainforecast.weather.R;

/**
 * The widgets' background picture for a forecast icon id.
 */
public class BackgroundUtils {
    /** The widget background for a weather icon id ("" or an unknown id gives the default). */
    public static int getBackgroundResource(String icon) {
        // Switching on a null String throws NullPointerException, so callers must pass at least an
        // empty string.
        switch (icon) {
            case "clear-day":
                return R.drawable.clear_day_widget_bg;
            case "clear-night":
                return R.drawable.clear_night_widget_bg;
            case "rain":
                return R.drawable.rain_widget_bg;
            case "snow":
                return R.drawable.snow_widget_bg;
            case "sleet":
                return R.drawable.sleet_widget_bg;
            case "wind":
                return R.drawable.wind_widget_bg;
            case "fog":
                return R.drawable.fog_widget_bg;
            case "cloudy":
                return R.drawable.cloudy_widget_bg;
            case "partly-cloudy-night":
                return R.drawable.partly_cloudy_night_widget_bg;
            default:
                return R.drawable.partly_cloudy_day_widget_bg;
        }
    }
}
