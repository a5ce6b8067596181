/*
 * Declares a single callback with no arguments for a temperature unit change; the new unit is not
 * passed in.
 */
package com.dalvanix.weather.forecast.realtime.weather.listeners.location;

public interface LocationListener {
    void onTemperatureUnitChanged();
}
