/*
 * Static helper that keeps widget state in two places. Per-widget SharedPreference keys end in the
 * widget id and hold the address index and address id; one global flag records the expanded
 * height. In-memory sets and a map last only as long as the process and are backed by
 * ConcurrentHashMap, because the providers, the list factories and WidgetService all use them.
 * saveWidgetAddress and its two getters make up the record that LocationWeatherLoader reads and
 * writes.
 */
package com.dalvanix.weather.forecast.realtime.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalvanix.weather.forecast.realtime.receiver.ClockReceiver;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.utility.SharedPreference;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Widget state: the place each widget shows (stored per widget id), the widgets waiting for a
 * refresh, and the id sets shared by the providers, the list factories and WidgetService.
 */
public final class WidgetUtils {

    /**
     * Address ids not to fetch automatically: a fetch failed with nothing stored. WidgetService
     * adds and removes them; the refresh button removes one.
     */
    public static final Set<String> failedAddressIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Widget ids (as strings) whose hourly list moves to the next page on its next data change.
     */
    public static final Set<String> hourlyNextWidgetIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Widget ids (as strings) whose daily list moves to the next page on its next data change.
     */
    public static final Set<String> dailyNextWidgetIds = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Widget id to the address id it is refreshing.
     */
    private static final Map<Integer, String> refreshingWidgets = new ConcurrentHashMap<>();

    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private WidgetUtils() {
    }

    /**
     * Registers the clock receiver: ACTION_TIME_TICK reaches only receivers registered at run time.
     */
    public static void init(Context context) {
        // Registers on the application context, so the registration is not tied to the lifetime of
        // whatever context the caller passed in.
        context.getApplicationContext().registerReceiver(new ClockReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Redraws every widget.
     */
    public static void refresh(Context context) {
        WeatherUtils.refreshWidgets(context);
    }

    public static void setWidgetExpanded(Context context, boolean expanded) {
        // Uses the same key that isS8Device reads. It is one value for all widgets, not one per
        // widget id.
        SharedPreference.setBoolean(context, "KEY_WIDGET_EXPANDED", expanded);
    }

    /**
     * True when the last resized widget reached its expanded height: lists then use taller rows.
     */
    public static boolean isS8Device(Context context) {
        return SharedPreference.getBoolean(context, "KEY_WIDGET_EXPANDED", false);
    }

    /**
     * @return the index in ApplicationModules.getAddressList the widget shows, 0 when unset
     */
    public static int getAddressIndex(Context context, int widgetId) {
        // The key is the prefix followed by the decimal widget id; for example, widget 42 reads
        // KEY_WIDGET_ADDRESS_INDEX_42.
        return SharedPreference.getInt(context, "KEY_WIDGET_ADDRESS_INDEX_" + widgetId, 0);
    }

    /**
     * @return the ApplicationModules.getAddressId of the place the widget shows, "" when unset
     */
    public static String getAddressIdForWidget(Context context, int widgetId) {
        return SharedPreference.getString(context, "KEY_WIDGET_ADDRESS_ID_" + widgetId, "");
    }

    public static void saveWidgetAddress(Context context, int widgetId, int index, String addressId) {
        // Writes the index and the id together. LocationWeatherLoader trusts the id first and uses
        // the index only when no place has that id.
        SharedPreference.setInt(context, "KEY_WIDGET_ADDRESS_INDEX_" + widgetId, index);
        SharedPreference.setString(context, "KEY_WIDGET_ADDRESS_ID_" + widgetId, addressId);
    }

    /**
     * Marks the widget as refreshing the given address until markWidgetUpdated(addressId).
     */
    public static void setRefreshing(int widgetId, String addressId) {
        // A second call for the same widget replaces the address it is waiting for.
        refreshingWidgets.put(widgetId, addressId);
    }

    public static boolean isRefreshing(int widgetId) {
        // Checks only whether the widget is a key in the map, whichever address it is waiting for.
        return refreshingWidgets.containsKey(widgetId);
    }

    /**
     * Ends the refreshing state of every widget that waited for this address.
     */
    public static void markWidgetUpdated(String addressId) {
        // Removes every entry whose value equals addressId, because the values view writes through
        // to the map. For example, if widgets 1 and 2 wait for A and widget 3 waits for B,
        // markWidgetUpdated(A) leaves only widget 3 refreshing.
        refreshingWidgets.values().removeAll(Collections.singleton(addressId));
    }
}
