/*
 * Implementers receive the new on/off state as a boolean and where it came from as a free-form
 * string.
 */
package com.dalvanix.weather.forecast.realtime.weather.listener;

/**
 * Told when the lock-screen weather is turned on or off, and from where.
 */
public interface LockScreenListener {
    void setLockScreenState(boolean isLockScreen, String source);
}
