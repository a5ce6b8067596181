/*
 * A key-building layer over PreferenceHelper. A place is stored as an object under a key made from
 * its latitude and longitude strings, and it is read back by rebuilding the same key. A lookup
 * therefore hits only when the caller formats the coordinates exactly as they were formatted when
 * saving.
 */
package com.dalvanix.weather.forecast.realtime.utils;

import android.content.Context;

import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.GeoPlace;

/**
 * Small stored look-ups: place names found for rounded coordinates (JSON in the preferences, keyed
 * by the latitude and longitude strings), the country of the IP location and the famous cities.
 */
public class GeoPlaceStore {

    /**
     * For latitude "21.03" and longitude "105.85" the key is "KEY_GEO_PLACE_21.03,105.85";
     * "21.030" would produce a different key and miss.
     */
    private static String key(String latitude, String longitude) {
        return "KEY_GEO_PLACE_" + latitude + "," + longitude;
    }

    public static void saveGeoPlace(Context context, GeoPlace place) {
        // Saving again for the same coordinate strings overwrites the earlier entry.
        PreferenceHelper.saveObjectSPR(place, key(place.latitude, place.longitude), context);
    }

    /** @return the place saved for these rounded coordinates, or null */
    public static GeoPlace getGeoPlace(Context context, String latitude, String longitude) {
        // The cast relies on getObjectSPR having deserialized into GeoPlace.class; an absent key
        // returns null.
        return (GeoPlace) PreferenceHelper.getObjectSPR(key(latitude, longitude), GeoPlace.class, context);
    }

    public static void saveCountry(Context context, String country) {
        PreferenceHelper.saveStringSPR("KEY_COUNTRY", country, context);
    }

    /** Stores the Famous_Cities asset's JSON; ApplicationModules.getFamousCities reads it. */
    public static void saveFamousCities(Context context, String json) {
        PreferenceHelper.saveStringSPR(ApplicationModules.KEY_FAMOUS_CITIES, json, context);
    }
}
