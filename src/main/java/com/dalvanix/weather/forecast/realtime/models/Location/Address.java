/*
 * Because it is Serializable, its Geometry and Location must stay Serializable too, or Java
 * serialization of it fails.
 */
package com.dalvanix.weather.forecast.realtime.models.Location;

import java.io.Serializable;

/**
 * A saved place: its name and its coordinates, in the geocoding answer's shape. It is stored as
 * JSON and handed to fragments as a Serializable argument.
 */
public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    /**
     * Set only by the two-argument constructor; there is no setter.
     */
    private boolean isAdView;
    /**
     * Public and set from outside; when it is true, getAddressId keys this place's weather under
     * CURRENT_ADDRESS.
     */
    public boolean isCurrentAddress;

    public Address() {
    }

    public Address(String formattedAddress, boolean isAdView) {
        this.formatted_address = formattedAddress;
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formattedAddress) {
        this.formatted_address = formattedAddress;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return isAdView;
    }
}
