/*
 * Builds every server URL from one base address that is read fresh on each call, so a change to
 * the SERVER_BASE_URL preference takes effect on the next request. Each path starts with a slash,
 * so the base should not end with one.
 */
package com.dalvanix.weather.forecast.realtime.network;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dalvanix.weather.forecast.realtime.BaseApplication;
import com.rainforecast.weather.R;

/**
 * The addresses of the servers the app asks: one base address, from the preference
 * SERVER_BASE_URL or else the resource server_base_url.
 */
public class UrlBuilder {

    public static String getBaseUrl() {
        Context context = BaseApplication.getInstance();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("SERVER_BASE_URL", context.getString(R.string.server_base_url));
    }

    /**
     * @param timeSec the time asked for in epoch seconds; 0 or less means now
     */
    public static String buildForecastUrl(double lat, double lng, long timeSec) {
        // Example: lat 10.5, lng 20.25 and timeSec 86400 give base/forecast/10.5,20.25,86400,
        // while timeSec 0 drops the last part.
        return getBaseUrl() + "/forecast/" + lat + "," + lng + (timeSec > 0 ? "," + timeSec : "");
    }

    /**
     * The reverse-geocoding address: the places at a latitude and longitude.
     */
    public static String buildLatLngUrl(double lat, double lng) {
        // The doubles print in Java's default form, so 10.0 gives "10.0".
        return getBaseUrl() + "/geocode/json?latlng=" + lat + "," + lng;
    }

    /**
     * The geocoding address: the places a name finds.
     */
    public static String buildAddressUrl(String name) {
        // Uri.encode percent-encodes the name, so "New York" becomes "New%20York".
        return getBaseUrl() + "/geocode/json?address=" + Uri.encode(name);
    }

    /**
     * The IP-location address: where the caller is.
     */
    public static String buildIpLocationUrl() {
        return getBaseUrl() + "/ip";
    }
}
