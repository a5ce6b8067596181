/*
 * One place of the reverse-geocoding answer: its name and coordinates behind getters, and its
 * named parts in address_components, which is public and has no getter.
 */
package com.dalvanix.weather.forecast.realtime.models.CurrentLocation;

import com.dalvanix.weather.forecast.realtime.models.Location.Geometry;

import java.util.ArrayList;

public class AddressLocation {
    public ArrayList<Components> address_components;
    private String formatted_address;
    private Geometry geometry;

    public String getFormatted_address() {
        return formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
