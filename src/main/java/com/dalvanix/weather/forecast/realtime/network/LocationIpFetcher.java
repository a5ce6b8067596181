/*
 * Sends one GET to the IP-location address per call and keeps a flag that is true from the send
 * until the answer or the error returns. The answer text goes to the listener with an empty extra.
 */
package com.dalvanix.weather.forecast.realtime.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.dalvanix.weather.forecast.realtime.BaseApplication;

/**
 * Finds where the device is from its IP address: the IP-location server's answer goes to the
 * listener as CURRENT_LOCATION_IP.
 */
public class LocationIpFetcher {
    private final RequestListener listener;
    private boolean requesting;

    public LocationIpFetcher(RequestListener listener) {
        this.listener = listener;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void requestLocation(Context context) {
        // Set before the send and cleared in both callbacks. requestLocation doesn't check it, so
        // a caller that wants only one request at a time must ask isRequesting first.
        requesting = true;
        Request<String> request = new StringRequest(Request.Method.GET, UrlBuilder.buildIpLocationUrl(),
                response -> {
                    requesting = false;
                    listener.onRequestSuccess(RequestType.CURRENT_LOCATION_IP, response, "");
                },
                error -> {
                    requesting = false;
                    WeatherPresenter.reportError(listener, RequestType.CURRENT_LOCATION_IP, error, null);
                });
        BaseApplication.getInstance().addToRequestQueue(request, RequestType.CURRENT_LOCATION_IP.name());
    }
}
