/*
 * Wraps a Context so callers can ask later whether the system lets this app post notifications.
 */
package com.dalvanix.weather.forecast.realtime.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Tells whether the user lets this app post notifications.
 */
public class NotificationStatus {
    private final Context context;

    public NotificationStatus(Context context) {
        this.context = context;
    }

    public boolean areNotificationsEnabled() {
        // Asked fresh on each call, so a change the user makes in settings is seen at once.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
