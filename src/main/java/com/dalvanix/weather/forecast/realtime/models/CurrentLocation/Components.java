/*
 * One named part of a place, with the types it is tagged as.
 */
package com.dalvanix.weather.forecast.realtime.models.CurrentLocation;

import java.util.List;

public class Components {
    public String long_name;
    public List<String> types;
}
