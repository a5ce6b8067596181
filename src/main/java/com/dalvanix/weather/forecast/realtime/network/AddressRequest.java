/*
 * Sends one GET per call. The answer goes to the listener with the request URL as its extra, and a
 * failure goes through WeatherPresenter.reportError.
 */
package com.dalvanix.weather.forecast.realtime.network;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.dalvanix.weather.forecast.realtime.BaseApplication;

/**
 * A geocoding GET whose text answer goes to a RequestListener, through the application's request
 * queue.
 */
public class AddressRequest {

    /**
     * @param shouldCache whether Volley may answer from its cache
     */
    public void execute(String url, String tag, boolean shouldCache, RequestListener listener, RequestType type) {
        Request<String> request = new StringRequest(Request.Method.GET, url,
                response -> listener.onRequestSuccess(type, response, url),
                error -> WeatherPresenter.reportError(listener, type, error, null));
        // With false, Volley goes to the server even when it holds a cached answer for the same
        // URL.
        request.setShouldCache(shouldCache);
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }
}
