package com.dalvanix.weather.forecast.realtime.weather.listeners.view;

public interface ViewListener {
    void onSettingsChanged();

    void onAddressChanged();
}
