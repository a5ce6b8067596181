package com.dalvanix.weather.forecast.realtime.utils;

import android.content.Context;

/**
 * SKELETON (contract for helpers): bodies written by the utils helper.
 */
public class NotificationStatus {
    public NotificationStatus(Context context) { }

    public boolean areNotificationsEnabled() { throw new UnsupportedOperationException("TODO"); }
}
