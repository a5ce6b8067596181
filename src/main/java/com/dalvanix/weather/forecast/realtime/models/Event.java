/*
 * Has a single constant, so subscribers compare a posted Event against it.
 */
package com.dalvanix.weather.forecast.realtime.models;

/**
 * Events posted on the EventBus.
 */
public enum Event {
    WEATHER_NEWS_STATUS_CHANGED
}
