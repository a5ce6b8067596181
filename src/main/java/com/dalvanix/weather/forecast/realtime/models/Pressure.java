/*
 * Offers the pressure units to the settings picker.
 */
package com.dalvanix.weather.forecast.realtime.models;

import android.content.Context;

import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pressure units. The constant's name is what is stored; the order is the picker's row order.
 */
public enum Pressure {
    mmHg, inHg, hPa, mbar;

    /**
     * Builds a fresh list of WeatherUtils display names in declaration order on each call, so row
     * i names values()[i].
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Pressure unit : values()) {
            list.add(WeatherUtils.getUnitName(context, unit));
        }
        return list;
    }
}
