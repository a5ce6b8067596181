/*
 * A one-method callback with no arguments or result; the implementer decides what disallowing
 * means.
 */
package com.dalvanix.weather.forecast.realtime.weather.indicator;

/**
 * The lock screen, asked to keep its unlock swipe from taking a gesture that a part of its pages
 * handles itself.
 */
public interface IndicatorListener {
    void disallowSwipeIntercept();
}
