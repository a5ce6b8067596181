package com.dalvanix.weather.forecast.realtime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.utility.DebugLog;

/**
 * Receiver that refreshes the clock on each tick
 */
public class ClockReceiver extends BroadcastReceiver {
    /**
     * Receive the broadcast
     *
     * @param context Application context
     * @param intent Intent who called it
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logd("ON_TICK");

        // This runs on every delivery with no action check, so every broadcast this receiver is
        // registered for redraws all widgets.
        WeatherUtils.refreshWidgets(context);
    }
}
