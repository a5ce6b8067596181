/*
 * Wraps the forecast's hours in a list that starts empty, not null.
 */
package com.dalvanix.weather.forecast.realtime.models.weather;

import java.util.ArrayList;

public class Hourly {
    private ArrayList<DataHour> data = new ArrayList<>();

    public ArrayList<DataHour> getData() {
        return data;
    }
}
