/*
 * Adds only ozone to Currently's fields, so every hour is also a Currently.
 */
package com.dalvanix.weather.forecast.realtime.models.weather;

/**
 * One hour of the forecast.
 */
public class DataHour extends Currently {
    private double ozone;

    public double getOzone() {
        return ozone;
    }
}
