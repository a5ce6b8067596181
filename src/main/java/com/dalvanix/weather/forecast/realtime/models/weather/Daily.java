/*
 * Wraps the forecast's days in a list that starts out empty.
 */
package com.dalvanix.weather.forecast.realtime.models.weather;

import java.util.ArrayList;

public class Daily {
    private ArrayList<DataDay> data = new ArrayList<>();

    public ArrayList<DataDay> getData() {
        return data;
    }
}
