/*
 * Debounces clicks. onClick compares SystemClock.elapsedRealtime with the time of the last click
 * it forwarded, and passes the view to the subclass's onViewClick only when at least MIN_INTERVAL
 * has gone by.
 */
package com.dalvanix.weather.forecast.realtime.weather.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click coming within 500 ms of the last one handled.
 */
public abstract class ClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    /**
     * Starts at -500 so that the very first click always passes: now is at least 0, so now minus
     * lastClickTime is at least 500, which is not less than MIN_INTERVAL.
     */
    private long lastClickTime = -MIN_INTERVAL;

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // A dropped click does not update lastClickTime, so the 500 ms window is measured from the
        // last click that was handled.
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onViewClick(view);
    }

    public abstract void onViewClick(View view);
}
