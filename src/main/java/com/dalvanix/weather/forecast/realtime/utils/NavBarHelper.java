/*
 * Turns system UI visibility changes on the activity's decor view into a yes/no navigation-bar
 * callback.
 */
package com.dalvanix.weather.forecast.realtime.utils;

import android.app.Activity;
import android.view.View;

/**
 * Reports when the navigation bar is shown or hidden.
 */
public class NavBarHelper {

    public static void setNavBarListener(Activity activity, NavBarListener listener) {
        // A clear HIDE_NAVIGATION bit means the bar is showing. The decor view holds one such
        // listener, so a second call replaces the first.
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility ->
                listener.onNavBarVisibilityChanged((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0));
    }

    public interface NavBarListener {
        void onNavBarVisibilityChanged(boolean isVisible);
    }
}
