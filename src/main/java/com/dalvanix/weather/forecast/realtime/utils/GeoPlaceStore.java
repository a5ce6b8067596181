package com.dalvanix.weather.forecast.realtime.utils;

import android.content.Context;

import com.dalvanix.weather.forecast.realtime.models.GeoPlace;

/**
 * SKELETON (contract for helpers): bodies written by the utils helper.
 */
public class GeoPlaceStore {
    private static UnsupportedOperationException todo() { return new UnsupportedOperationException("TODO"); }

    public static void saveGeoPlace(Context context, GeoPlace place) { throw todo(); }
    /** @return the place saved for these rounded coordinates, or null */
    public static GeoPlace getGeoPlace(Context context, String latitude, String longitude) { throw todo(); }
    public static void saveCountry(Context context, String country) { throw todo(); }
    /** Stores the Famous_Cities asset's JSON; ApplicationModules.getFamousCities reads it. */
    public static void saveFamousCities(Context context, String json) { throw todo(); }
}
