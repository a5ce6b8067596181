/*
 * Keeps the coordinates as text, beside a full and a short form of the place name.
 */
package com.dalvanix.weather.forecast.realtime.models;

/**
 * A place name found for rounded coordinates, kept so that a later look-up of the same spot needs
 * no geocoder.
 */
public class GeoPlace {
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}
