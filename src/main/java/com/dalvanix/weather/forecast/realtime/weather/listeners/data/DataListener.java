/*
 * Declares two callbacks with no arguments; neither carries the new value, so an implementer reads
 * the changed setting itself.
 */
package com.dalvanix.weather.forecast.realtime.weather.listeners.data;

public interface DataListener {
    void onPressureUnitChanged();

    void onBackgroundSettingChanged();
}
