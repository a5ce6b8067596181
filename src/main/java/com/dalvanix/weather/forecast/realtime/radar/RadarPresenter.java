/*
 * Presenter for the radar screen. It resolves the address name given at construction into
 * coordinates, reads the saved radar type and unit preferences, and pushes settings, the address
 * and a radar URL to the attached RadarView. refresh is the usual entry point: it sends settings,
 * then looks up the address. If the lookup succeeds, it records the coordinates, sets located and
 * calls loadRadar. loadRadar can also be called on its own, but it shows a URL only after an
 * address has resolved.
 */
package com.dalvanix.weather.forecast.realtime.radar;

import android.content.Context;

import com.dalvanix.weather.forecast.realtime.base.BasePresenter;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.utils.radar.RadarConfig;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.AppSettings;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.WindSpeed;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class RadarPresenter extends BasePresenter<RadarView> {
    private Context context;
    private String address = "";
    /**
     * Stay at 0,0 until an address resolves; loadRadar loads nothing before then.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Set when an address resolves and never reset; it gates whether loadRadar shows a URL.
     */
    private boolean located;
    private AppSettings settings;
    private int selectedIndex = 0;
    private String temperatureUnit = "";
    private String windSpeedUnit = "";

    public RadarPresenter(Context context, String address) {
        this.context = context;
        this.address = address;
    }

    @Override
    public void start() {
        super.start();
    }

    public void refresh() {
        updateSettings();
        loadAddress();
    }

    public void loadAddress() {
        try {
            Address currentAddress = ApplicationModules.getAddressByName(context, address);
            // The view receives the lookup result even when it is null; coordinates are taken only
            // from a non-null address.
            getView().showAddress(currentAddress);
            if (currentAddress != null) {
                latitude = currentAddress.getGeometry().getLocation().getLat();
                longitude = currentAddress.getGeometry().getLocation().getLng();
                located = true;
                loadRadar();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    public void loadRadar() {
        // Settings are pushed again here, so a refresh that resolves an address sends them twice.
        updateSettings();
        // This is the value RadarMenuView stores when a menu tile is picked.
        String radarType = PreferenceHelper.getRadarType(context);
        String radarUrl = RadarConfig.getRadarUrl(context, radarType, latitude, longitude);
        // The URL is built even before the location is known, but it is shown only when a view is
        // attached and located is true.
        if (getView() != null && located) {
            getView().showRadarUrl(radarUrl);
        }
    }

    private void updateSettings() {
        // "F" for Fahrenheit, "C" for Celsius
        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
        // Falls back to the string form of WindSpeed.Kmh when no wind unit has been saved.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        settings = new AppSettings(temperatureUnit, windSpeedUnit);
        if (getView() != null) {
            getView().showSettings(settings);
        }
    }
}
