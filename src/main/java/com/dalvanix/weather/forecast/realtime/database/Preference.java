/*
 * Keeps the saved places as one JSON list in the default preferences;
 * ApplicationModules.getAddressList appends them after the current place.
 */
package com.dalvanix.weather.forecast.realtime.database;

import android.content.Context;

import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The places the user saved in the place picker, in their order.
 */
public class Preference {
    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    /**
     * @return the saved places, or null when none were ever saved
     */
    @SuppressWarnings("unchecked")
    public static List<Address> getAddressList(Context context) {
        // The TypeToken keeps the element type, so Gson builds Address objects rather than maps.
        return (List<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST, new TypeToken<List<Address>>() {
        }.getType(), context);
    }

    /**
     * Replaces the whole stored list on each call.
     */
    public static void saveAddressList(Context context, List<Address> addresses) {
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }
}
