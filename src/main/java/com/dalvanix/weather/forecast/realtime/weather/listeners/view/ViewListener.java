/*
 * Declares two callbacks with no arguments, one per setting; the implementer reads the new
 * precipitation unit or time format itself.
 */
package com.dalvanix.weather.forecast.realtime.weather.listeners.view;

public interface ViewListener {
    void onPrecipitationUnitChanged();

    void onTimeFormatChanged();
}
