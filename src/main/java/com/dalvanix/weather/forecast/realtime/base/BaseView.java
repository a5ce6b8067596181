package com.dalvanix.weather.forecast.realtime.base;

/**
 * The screen side of a presenter; each screen's own contract extends it.
 */
public interface BaseView {
}
