/*
 * Reads and writes the places the app shows and the forecasts saved for them. Places come from the
 * default preferences through PreferenceHelper and Preference; getAddressByName searches the
 * merged list that getAddressList builds. Forecasts are kept as Gson JSON in a separate file,
 * keyed by a prefix plus a place id, or plus a time and "lat,lng". The place methods are static;
 * the forecast methods need the single instance from getInstance.
 */
package com.dalvanix.weather.forecast.realtime.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvanix.weather.forecast.realtime.models.FamousCity;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The places the app shows and the weather saved for each: the current place (KEY_OBJECT_ADDRESS,
 * while current location is on) comes first, then the saved places. Weather is kept per place id
 * and, for a chosen day, per day and coordinates, in a preferences file of its own.
 */
public class ApplicationModules {
    public static final String CURRENT_ADDRESS = "CURRENT_ADDRESS";
    public static final String KEY_FAMOUS_CITIES = "KEY_FAMOUS_CITIES";
    private static final String WEATHER = "WEATHER_";
    private static final String HOURLY = "HOURLY_";
    private static ApplicationModules instance;
    private final Gson gson = new Gson();

    /**
     * Lazy and synchronized, so threads racing at first use still get one shared instance and its
     * Gson.
     */
    public static synchronized ApplicationModules getInstance() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    /**
     * The current place's id is CURRENT_ADDRESS wherever it is; a saved place's id is its name.
     */
    public static String getAddressId(Address address) {
        // The current place keeps one fixed id, so its forecast key stays the same as the device
        // moves.
        return address.isCurrentAddress ? CURRENT_ADDRESS : address.getFormatted_address();
    }

    /**
     * @return the current place, or null when current location is off or nothing was found yet
     */
    public static Address getCurrentAddress(Context context) {
        // The switch is read first, so a place stored while the setting was on is ignored once it
        // is off.
        if (!PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            return null;
        }
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
        }.getType(), context);
    }

    /**
     * @return the current place (if any), then the saved places; never null
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> addresses = new ArrayList<>();
        Address current = getCurrentAddress(context);
        if (current != null) {
            addresses.add(current);
        }
        List<Address> saved = Preference.getAddressList(context);
        if (saved != null) {
            addresses.addAll(saved);
        }
        return addresses;
    }

    /**
     * @param name a place id (CURRENT_ADDRESS) or a place's name, in any letter case
     * @return the place, or null when none matches
     */
    public static Address getAddressByName(Context context, String name) {
        for (Address address : getAddressList(context)) {
            // Matches the id exactly or the name ignoring case; the current place is checked
            // first, so it wins over a saved place of the same name.
            if (getAddressId(address).equals(name) || address.getFormatted_address().equalsIgnoreCase(name)) {
                return address;
            }
        }
        return null;
    }

    /**
     * A file of its own, so forecasts don't mix with the settings in the default preferences.
     */
    private SharedPreferences store(Context context) {
        return context.getSharedPreferences("weather_data", Context.MODE_PRIVATE);
    }

    private WeatherEntity read(Context context, String key) {
        String json = store(context).getString(key, null);
        return json == null ? null : gson.fromJson(json, WeatherEntity.class);
    }

    /**
     * @return the weather saved for the place, or null; the current place's counts only while it
     * was saved for the place's present name, so a moved current place loads its own
     */
    public WeatherEntity getWeatherData(Context context, String addressId) {
        WeatherEntity entity = read(context, WEATHER + addressId);
        Address current = CURRENT_ADDRESS.equals(addressId) ? getCurrentAddress(context) : null;
        // Example: weather saved under CURRENT_ADDRESS for a place named A while the current place
        // is now B gives null, so the caller fetches again. Saved places skip this check because
        // current stays null.
        if (entity != null && current != null && !Objects.equals(current.getFormatted_address(), entity.getAddressFormatted())) {
            return null;
        }
        return entity;
    }

    public void saveWeatherData(Context context, String addressId, WeatherEntity entity) {
        store(context).edit().putString(WEATHER + addressId, gson.toJson(entity)).apply();
    }

    /**
     * @param timeSec the day asked for, in epoch seconds
     * @param location "lat,lng"
     * @return the hourly weather saved for that day and place, or null
     */
    public WeatherEntity getHourlyWeatherData(Context context, long timeSec, String location) {
        return read(context, HOURLY + timeSec + "_" + location);
    }

    /**
     * timeSec is text here but a long in getHourlyWeatherData, so the keys match only when it is
     * that long's plain decimal form, such as "86400".
     */
    public void saveHourlyWeatherData(Context context, String timeSec, String location, WeatherEntity entity) {
        store(context).edit().putString(HOURLY + timeSec + "_" + location, gson.toJson(entity)).apply();
    }

    /**
     * Drops the hourly weather of days that ended more than a day ago.
     */
    public void clearOldDataOfHourlyWeather(Context context) {
        // The cutoff is now minus 2 × 24 × 3600 = 172800 seconds; a day keyed at time t ends at t
        // plus one day, so any t below the cutoff ended more than a day ago.
        long oldest = System.currentTimeMillis() / 1000 - 2 * 24 * 3600;
        SharedPreferences.Editor editor = store(context).edit();
        for (String key : store(context).getAll().keySet()) {
            // For the key HOURLY_86400_1.5,2.5 the text between the prefix and the next
            // underscore, "86400", is the day's time compared with the cutoff.
            if (key.startsWith(HOURLY) && Long.parseLong(key.substring(HOURLY.length(), key.indexOf('_', HOURLY.length()))) < oldest) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * @return the famous cities seeded from the asset, or null before they are
     */
    public List<FamousCity> getFamousCities(Context context) {
        // Read from the default preferences, not the forecast file, and rebuilt through a
        // TypeToken so Gson makes FamousCity objects.
        String json = PreferenceHelper.getStringSPR(KEY_FAMOUS_CITIES, context);
        return json == null ? null : gson.<List<FamousCity>>fromJson(json, new TypeToken<List<FamousCity>>() {
        }.getType());
    }
}
