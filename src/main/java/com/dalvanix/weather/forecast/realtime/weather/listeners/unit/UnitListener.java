/*
 * Declares a single callback with no arguments for a wind speed unit change; the new unit is not
 * passed in.
 */
package com.dalvanix.weather.forecast.realtime.weather.listeners.unit;

public interface UnitListener {
    void onWindSpeedUnitChanged();
}
