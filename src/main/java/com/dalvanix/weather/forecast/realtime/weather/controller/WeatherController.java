/*
 * Only keeps a final reference to the forecast fragment it is built for, with no other state or
 * behaviour.
 */
package com.dalvanix.weather.forecast.realtime.weather.controller;

import com.dalvanix.weather.forecast.realtime.fragments.BaseWeatherFragment;

/**
 * The screen a forecast fragment belongs to; its requests go through network.WeatherPresenter.
 */
public class WeatherController {
    private final BaseWeatherFragment fragment;

    public WeatherController(BaseWeatherFragment fragment) {
        this.fragment = fragment;
    }
}
