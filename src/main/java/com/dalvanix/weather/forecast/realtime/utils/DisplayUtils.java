/*
 * Reads screen and system-bar sizes from the default display's metrics and from framework
 * resources looked up by name. getRealScreenHeight measures the whole panel, while getScreenHeight
 * leaves out the area reserved for system decorations. Their difference therefore roughly equals
 * the navigation bar's height.
 */
package com.dalvanix.weather.forecast.realtime.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes in pixels.
 */
public class DisplayUtils {

    /**
     * @return true when the device shows a navigation bar on the screen
     */
    public static boolean hasSoftKeys(Resources resources) {
        // getIdentifier returns 0 when the framework has no such resource, and the id > 0 test
        // then reports no on-screen keys instead of throwing.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * @return the whole screen's height, the navigation bar included
     */
    public static int getRealScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * @return the height apps may use, without the navigation bar
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A missing resource yields 0 pixels, so callers can add the result to offsets without
        // checking it.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
