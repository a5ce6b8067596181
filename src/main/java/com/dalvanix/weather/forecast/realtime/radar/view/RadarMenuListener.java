/*
 * Receives the RadarType of a tapped tile in the radar menu.
 */
package com.dalvanix.weather.forecast.realtime.radar.view;

import com.dalvanix.weather.forecast.realtime.models.radar.RadarType;

public interface RadarMenuListener {
    void onRadarTypeChanged(RadarType radarType);
}
