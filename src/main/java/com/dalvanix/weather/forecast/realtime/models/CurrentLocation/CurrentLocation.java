/*
 * Wraps the reverse-geocoding results in a list that starts empty, so reading it when there are no
 * results gives an empty list.
 */
package com.dalvanix.weather.forecast.realtime.models.CurrentLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The reverse-geocoding answer: the places found for a latitude and longitude.
 */
public class CurrentLocation {
    private List<AddressLocation> results = new ArrayList<>();

    public List<AddressLocation> getResults() {
        return results;
    }
}
