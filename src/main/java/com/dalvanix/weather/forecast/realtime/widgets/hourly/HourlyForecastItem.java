/*
 * Plain mutable holder with public fields and no behaviour. Which temperature fields are filled
 * depends on whether the row stands for an hour or a day.
 */
package com.dalvanix.weather.forecast.realtime.widgets.hourly;

/**
 * One row of a widget list: an hour (temperature, shown as temperatureMax) or a day (tempMax,
 * tempMin). Temperatures are in °F, time in milliseconds.
 */
public class HourlyForecastItem {
    public String icon;
    public long time;
    public double temperature;
    public double temperatureMax;
    public double tempMin;
    public double tempMax;
}
