/*
 * Both units are final fields set only in the constructor, so changing a unit means building a new
 * AppSettings.
 */
package com.dalvanix.weather.forecast.realtime.models;

/**
 * The units the radar screen is shown in: "C" or "F", and a WindSpeed name.
 */
public class AppSettings {
    public final String temperatureUnit;
    public final String windSpeedUnit;

    public AppSettings(String temperatureUnit, String windSpeedUnit) {
        this.temperatureUnit = temperatureUnit;
        this.windSpeedUnit = windSpeedUnit;
    }
}
