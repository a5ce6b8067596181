/*
 * Supplies the radar menu's entries and the address of the radar page. getRadarTypes builds a
 * fresh list on each call, and RadarUrlHelper also searches that list to resolve a type key.
 * getRadarUrl joins the app's base address with the map size and with the overlay and time list
 * that RadarUrlHelper derives.
 */
package com.dalvanix.weather.forecast.realtime.utils.radar;

import android.content.Context;
import android.net.Uri;

import com.dalvanix.weather.forecast.realtime.models.radar.RadarType;
import com.dalvanix.weather.forecast.realtime.network.UrlBuilder;
import com.rainforecast.weather.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The radar types the menu offers and the address of the radar page.
 */
public final class RadarConfig {
    /**
     * false: getRadarUrl gives the page's address, which the WebView loads.
     */
    public static boolean useHtmlData = false;

    private RadarConfig() {
    }

    /**
     * @return the radar types in menu order; the first is the default
     */
    public static List<RadarType> getRadarTypes(Context context) {
        // The order here is the menu order and also the fallback: RadarUrlHelper.findType returns
        // element 0, the radar entry, for any key it cannot match.
        List<RadarType> types = new ArrayList<>();
        types.add(new RadarType("radar", context.getString(R.string.radar_type_radar), R.drawable.ic_radar_radar, R.drawable.ic_radar_radar_active));
        types.add(new RadarType("rain", context.getString(R.string.radar_type_rain), R.drawable.ic_radar_rain, R.drawable.ic_radar_rain_active));
        types.add(new RadarType("temperature", context.getString(R.string.radar_type_temperature), R.drawable.ic_radar_temperature, R.drawable.ic_radar_temperature_active));
        types.add(new RadarType("wind", context.getString(R.string.radar_type_wind), R.drawable.ic_radar_wind, R.drawable.ic_radar_wind_active));
        types.add(new RadarType("clouds", context.getString(R.string.radar_type_clouds), R.drawable.ic_radar_clouds, R.drawable.ic_radar_clouds_active));
        return types;
    }

    /**
     * @param radarType a type key, or "" for the default type
     * @return {base}/radar?lat=&lng=&type=&width=&height=&times= at the map size in
     * RadarUrlHelper.screenWidthDp/screenHeightDp
     */
    public static String getRadarUrl(Context context, String radarType, double lat, double lng) {
        // Width and height come from static fields that the radar screen must set first, or they
        // read 0. Type and times go through Uri.encode, so the commas of the time list are sent as
        // %2C.
        return UrlBuilder.getBaseUrl() + "/radar?lat=" + lat + "&lng=" + lng
                + "&type=" + Uri.encode(RadarUrlHelper.getRadarOverlay(context, radarType))
                + "&width=" + RadarUrlHelper.screenWidthDp + "&height=" + RadarUrlHelper.screenHeightDp
                + "&times=" + Uri.encode(RadarUrlHelper.getRadarTimeList(radarType));
    }
}
