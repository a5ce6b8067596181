/*
 * Declares a single callback with no arguments, so an implementer must read the new date format
 * itself.
 */
package com.dalvanix.weather.forecast.realtime.weather.listeners.cache;

public interface CacheListener {
    void onDateFormatChanged();
}
