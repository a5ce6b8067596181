/*
 * Builds one GET request per call from a latitude, longitude and time, queues it, and relays the
 * answer to a single RequestListener. request reads requestKey when the call is made and passes it
 * as the third callback argument. Without a key, success falls back to the time and failure falls
 * back to the error text. The loading flag is raised before queueing and lowered in either
 * callback. reportError turns a Volley failure into a status code and text, and passes on the raw
 * error too when the listener also implements Volley's ErrorListener.
 */
package com.dalvanix.weather.forecast.realtime.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalvanix.weather.forecast.realtime.BaseApplication;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Asks the forecast server for a place's weather and hands the answer to its listener, on the main
 * thread, through the application's request queue.
 */
public class WeatherPresenter {
    /**
     * Used only by requestWeather; requestHourlyWeather always sends WEATHER_REQUEST_HOURLY
     * whatever this holds.
     */
    private final RequestType type;
    private final RequestListener listener;
    /**
     * Null until setRequestKey is called.
     */
    private String requestKey;
    /**
     * Set true by request and set false by whichever callback arrives. With two requests in
     * flight, the first answer clears it while the second is still pending.
     */
    private boolean loading;

    public WeatherPresenter(RequestListener listener) {
        // Defaults the type used by requestWeather to WEATHER_REQUEST.
        this(RequestType.WEATHER_REQUEST, listener);
    }

    public WeatherPresenter(RequestType type, RequestListener listener) {
        this.type = type;
        this.listener = listener;
    }

    /**
     * @param requestKey handed back as the third argument of the callbacks of the requests made
     *                   after it
     */
    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    /**
     * Marks whether an answer is awaited; set when a request starts and cleared when it ends.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * @param timeSec epoch seconds of the time asked for; 0 or less means now
     */
    public void requestWeather(double lat, double lng, long timeSec) {
        request(type, lat, lng, timeSec);
    }

    /**
     * The weather of the day that holds timeSec: its 24 hours. The answer's third argument is
     * timeSec, the key it is saved under.
     */
    public void requestHourlyWeather(double lat, double lng, long timeSec) {
        request(RequestType.WEATHER_REQUEST_HOURLY, lat, lng, timeSec);
    }

    private void request(RequestType requestType, double lat, double lng, long timeSec) {
        setLoading(true);
        // The key of this request, so a later setRequestKey doesn't change whose answer it is.
        String key = requestKey;
        Request<String> request = new StringRequest(Request.Method.GET, UrlBuilder.buildForecastUrl(lat, lng, timeSec),
                response -> {
                    setLoading(false);
                    // With no key the time stands in. For example, a request with timeSec 0 and no
                    // key reports "0".
                    listener.onRequestSuccess(requestType, response, key != null ? key : String.valueOf(timeSec));
                },
                error -> {
                    setLoading(false);
                    reportError(listener, requestType, error, key);
                });
        // The queue tag is the enum constant's name, so every request of one type shares a tag,
        // for example "LOCK_WEATHER".
        BaseApplication.getInstance().addToRequestQueue(request, requestType.name());
    }

    /**
     * Tells the listener of a failed request: onRequestError with the HTTP status (-1 without an
     * answer) and the key, or the error text (the server's "error", else Volley's) when there is no
     * key; then the VolleyError itself when the listener takes Volley's errors too.
     */
    static void reportError(RequestListener listener, RequestType type, VolleyError error, String key) {
        // Stays -1 when Volley got no HTTP answer at all, so networkResponse is null.
        int code = -1;
        String message = error.getMessage() != null ? error.getMessage() : error.toString();
        if (error.networkResponse != null) {
            code = error.networkResponse.statusCode;
            try {
                // A body that is not JSON, not an object, or has no "error" member throws a
                // RuntimeException here. The message then keeps Volley's text.
                message = new JsonParser().parse(new String(error.networkResponse.data, StandardCharsets.UTF_8))
                        .getAsJsonObject().get("error").getAsString();
            } catch (RuntimeException noServerMessage) {
                // an answer with no error text: Volley's text stays
            }
        }
        // A non-null key replaces the message. For example, key "7" with server text "bad request"
        // reports "7", and the text is dropped.
        listener.onRequestError(type, code, key != null ? key : message);
        if (listener instanceof Response.ErrorListener) {
            ((Response.ErrorListener) listener).onErrorResponse(error);
        }
    }
}
