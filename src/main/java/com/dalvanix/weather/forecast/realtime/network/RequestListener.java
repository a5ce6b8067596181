/*
 * All four methods have defaults, so an implementer overrides just the pair it uses. Overriding
 * onRequestSuccess or onRequestError without calling the default cuts the hand-on to
 * onWeatherLoaded or onWeatherFailed, and overriding neither pair drops every answer silently.
 */
package com.dalvanix.weather.forecast.realtime.network;

/**
 * Receives the answer to a request. Screens implement onRequestSuccess/onRequestError, services the
 * same callbacks under the names onWeatherLoaded/onWeatherFailed; requesters call the first pair,
 * which hands on to the second.
 */
public interface RequestListener {

    /**
     * @param extra the request's key, for a weather request made for a time that time in epoch
     *              seconds
     */
    default void onRequestSuccess(RequestType type, String response, String extra) {
        onWeatherLoaded(type, response, extra);
    }

    /**
     * @param message the request's key when it has one, else the error text
     */
    default void onRequestError(RequestType type, int code, String message) {
        onWeatherFailed(type, code, message);
    }

    default void onWeatherLoaded(RequestType type, String response, String extra) {
    }

    default void onWeatherFailed(RequestType type, int code, String message) {
    }
}
