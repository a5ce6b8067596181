/*
 * Wraps a place's coordinates in the geocoding shape; after the no-argument constructor,
 * getLocation returns null.
 */
package com.dalvanix.weather.forecast.realtime.models.Location;

import java.io.Serializable;

public class Geometry implements Serializable {
    private Location location;

    public Geometry() {
    }

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
