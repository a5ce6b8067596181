/*
 * The constructor sets the bar length, the low and the high; progressMax stays 0 until a caller
 * sets it.
 */
package com.dalvanix.weather.forecast.realtime.models;

/**
 * One day of the daily bar chart: its bar length and its minimum and maximum labels.
 */
public class BarChartItem {
    public int progress;
    public int min;
    public int max;
    public int progressMax;

    public BarChartItem(int progress, int min, int max) {
        this.progress = progress;
        this.min = min;
        this.max = max;
    }
}
