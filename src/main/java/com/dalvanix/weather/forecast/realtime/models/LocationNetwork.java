/*
 * Holds the city, country and coordinates of the IP-location answer; with no constructor or
 * setters, values get in only by deserialization, and missing coordinates read as 0.
 */
package com.dalvanix.weather.forecast.realtime.models;

/**
 * The IP-location answer: where the caller's address is.
 */
public class LocationNetwork {
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
