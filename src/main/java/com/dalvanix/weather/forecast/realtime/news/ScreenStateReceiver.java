/*
 * Shows the weather-news card when the screen turns on, provided the news is due and overlay
 * drawing is allowed.
 */
package com.dalvanix.weather.forecast.realtime.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;

/**
 * Shows the day's weather-news card the first time the screen turns on from 5 AM, when the news is
 * on and the app may draw over other apps.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The checks short-circuit left to right, so the card is built only after the first three
        // pass. The day is marked only when show returns true, so a screen-on with no saved
        // weather is tried again on the next screen-on.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())
                && WeatherNewsManager.shouldShowWeatherNews(context)
                && WeatherUtils.canDrawOverlays(context)
                && new WeatherNewsDialog(context.getApplicationContext()).show()) {
            WeatherNewsManager.markWeatherNewsShownToday(context);
        }
    }
}
