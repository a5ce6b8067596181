/*
 * Declares a single callback with no arguments, onTimeTick; no time value is passed to it.
 */
package com.dalvanix.weather.forecast.realtime.weather.listeners.time;

public interface TimeListener {
    void onTimeTick();
}
