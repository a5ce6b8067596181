/*
 * Screen contract that RadarPresenter drives: unit settings, the looked-up address (which may be
 * null) and the radar URL, plus radar type changes.
 */
package com.dalvanix.weather.forecast.realtime.radar;

import com.dalvanix.weather.forecast.realtime.base.BaseView;
import com.dalvanix.weather.forecast.realtime.models.AppSettings;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;

public interface RadarView extends BaseView, RadarTypeCallback {

    void showSettings(AppSettings appSettings);

    void showAddress(Address address);

    void showRadarUrl(String radarUrl);

}
