/*
 * Holds one process-wide instance that owns the screen on/off receiver. start registers that
 * receiver on the application context, and isRunning reports whether this has happened in the
 * current process. The other two methods answer device questions that callers check before
 * starting features.
 */
package com.dalvanix.weather.forecast.realtime.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.dalvanix.weather.forecast.realtime.receiver.LockScreenReceiver;

/**
 * Keeps the lock screen's trigger: LockScreenReceiver registered for screen on/off, which the
 * manifest can't declare, so that the lock screen service is shown each time the screen turns on.
 */
public class LockScreenController {
    private static LockScreenController instance;

    private LockScreenReceiver receiver;

    /**
     * Synchronized lazy creation, so two threads calling at once still share one instance.
     */
    public static synchronized LockScreenController getInstance() {
        if (instance == null) {
            instance = new LockScreenController();
        }
        return instance;
    }

    public boolean isRunning(Context context) {
        // Only the receiver field is checked, and it lives in memory, so after the process
        // restarts this reads false until start runs again.
        return receiver != null;
    }

    public void start(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Each call creates and registers a fresh receiver, so callers should check isRunning
        // first. Registering on the application context keeps the receiver alive after the calling
        // component ends.
        receiver = new LockScreenReceiver();
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    public boolean isTelephonyAvailable(Context context) {
        // Reads the FEATURE_TELEPHONY system feature, which is false on devices without a cellular
        // radio.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * True when LocationService can find the device: location permission granted and location on.
     */
    public boolean shouldStartLocationService(Context context) {
        // Both permissions are required, and at least one of the GPS or network providers must be
        // switched on.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && WeatherUtils.isLocationServiceEnabled(context);
    }
}
