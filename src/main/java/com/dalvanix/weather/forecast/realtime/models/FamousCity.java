/*
 * Public fields and no constructor; getFamousCities builds these from a stored JSON list.
 */
package com.dalvanix.weather.forecast.realtime.models;

/**
 * A city of the Famous_Cities asset, offered by the place picker.
 */
public class FamousCity {
    public String name;
    public String country;
    public double latitude;
    public double longitude;
}
