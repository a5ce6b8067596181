/*
 * Derives the radar page's inputs. Overlay and name lookups resolve a key against RadarConfig's
 * list. The time list is computed from the current clock, so two calls on either side of a
 * ten-minute mark give different lists.
 */
package com.dalvanix.weather.forecast.realtime.utils.radar;

import android.content.Context;

import com.dalvanix.weather.forecast.realtime.models.radar.RadarType;

import java.util.List;

/**
 * What the radar page is given: the map size, the overlay, the times, and the script that switches
 * them in a loaded page.
 */
public final class RadarUrlHelper {
    /** The map area in dp, set by the radar screen. */
    public static int screenWidthDp;
    public static int screenHeightDp;

    private static final long STEP_SEC = 10 * 60;
    private static final int STEPS = 12;

    private RadarUrlHelper() {
    }

    /**
     * @return the page's overlay for a type key; "" or an unknown key gives the default type's
     */
    public static String getRadarOverlay(Context context, String type) {
        return findType(context, type).type;
    }

    /**
     * @return the times to show, the last two hours every 10 minutes up to now, as epoch seconds
     * joined by commas, oldest first
     */
    public static String getRadarTimeList(String type) {
        // Integer division floors now to a ten-minute mark: at 7,260 s, 7260 / 600 = 12, so last =
        // 7,200.
        long last = System.currentTimeMillis() / 1000 / STEP_SEC * STEP_SEC;
        StringBuilder times = new StringBuilder();
        // i runs from 12 down to 0, giving 13 times that span two hours end to end: 0, 600, …,
        // 7,200 in the example.
        for (int i = STEPS; i >= 0; i--) {
            if (times.length() > 0) times.append(',');
            times.append(last - i * STEP_SEC);
        }
        return times.toString();
    }

    /**
     * @return a call of the page's setRadarOverlay(timeList, overlay), without "javascript:"
     */
    public static String buildRadarScript(String timeList, String overlay) {
        return "setRadarOverlay('" + timeList + "','" + overlay + "')";
    }

    /**
     * @return the type's name; "" or an unknown key gives the default type's
     */
    public static String getRadarTypeName(Context context, String type) {
        return findType(context, type).title;
    }

    private static RadarType findType(Context context, String type) {
        List<RadarType> types = RadarConfig.getRadarTypes(context);
        for (RadarType radarType : types) {
            // Matching ignores case, so "Rain" finds rain. Both "" and null match nothing and fall
            // through to element 0.
            if (radarType.type.equalsIgnoreCase(type)) return radarType;
        }
        return types.get(0);
    }
}
