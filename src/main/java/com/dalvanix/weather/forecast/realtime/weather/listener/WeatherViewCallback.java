/*
 * Declares a single callback that passes on a view's gain or loss of focus.
 */
package com.dalvanix.weather.forecast.realtime.weather.listener;

import android.view.View;

public interface WeatherViewCallback {
    void onViewFocusChanged(View view, boolean hasFocus);
}
