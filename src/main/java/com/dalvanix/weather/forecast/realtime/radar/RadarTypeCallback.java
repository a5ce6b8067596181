/*
 * Notified with the RadarType chosen in the radar type menu.
 */
package com.dalvanix.weather.forecast.realtime.radar;

import com.dalvanix.weather.forecast.realtime.models.radar.RadarType;

public interface RadarTypeCallback {
    void onRadarTypeChanged(RadarType radarType);
}
