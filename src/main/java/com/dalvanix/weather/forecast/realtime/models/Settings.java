/*
 * Five on/off choices with no defaults set, so each reads false until it is assigned.
 */
package com.dalvanix.weather.forecast.realtime.models;

/**
 * The choices of the first-run settings screen, stored under KEY_SETTINGS.
 */
public class Settings {
    public boolean isTimeFormat12;
    public boolean isTemperatureF;
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
    public boolean isLockScreen;
}
