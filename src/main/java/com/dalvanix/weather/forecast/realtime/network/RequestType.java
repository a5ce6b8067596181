/*
 * One value per kind of request; CURRENT_LOCATION_IP's name() also serves as its queue tag.
 */
package com.dalvanix.weather.forecast.realtime.network;

/**
 * What a request was made for; its listener tells the answers apart by it.
 */
public enum RequestType {
    WEATHER_REQUEST, WEATHER_REQUEST_HOURLY, LOCK_WEATHER, NOTIFI_WEATHER, NOTIFI_TEMP_WEATHER,
    CURRENT_LOCATION_IP, ADDRESS_DETAILS
}
