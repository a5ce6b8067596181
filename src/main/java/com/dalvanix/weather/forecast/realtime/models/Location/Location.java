/*
 * A latitude and longitude with no setters; the no-argument constructor leaves both at 0, which
 * reads as a real point, not as unset.
 */
package com.dalvanix.weather.forecast.realtime.models.Location;

import java.io.Serializable;

public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location() {
    }

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
