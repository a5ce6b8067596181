/*
 * Builds ACTION_VIEW and ACTION_SEND intents that point at the app store, and starts them through
 * one helper that adds a new-task flag when needed. openStore tries a market: URI and falls back
 * to the matching https page. WeatherUtils.rateApp also goes through openStore.
 */
package com.dalvanix.weather.forecast.realtime.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rainforecast.weather.R;

/**
 * Store links: sharing the app, the developer's other apps and the paid version. Nothing is bought
 * here; the store app (or the store's web page) opens.
 */
public class ShareHelper {

    /**
     * Appending a package name gives the store web page for that app.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    /** Opens the store app at marketUrl, or the web page when no store app is there. */
    static void openStore(Context context, String marketUrl, String webUrl) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException e) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }

    /** Starts the intent, in a new task when the context is not an Activity (e.g. a service). */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Android rejects starting an activity from a non-Activity context unless this flag is
            // set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The shared text is the app name, a line break and this app's store web link.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + STORE_PAGE
                + context.getPackageName());
        start(context, Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static void openMoreApps(Context context) {
        // Uri.encode percent-encodes the colon and spaces, so "pub:My App" becomes
        // "pub%3AMy%20App" and the query stays intact in both URLs.
        String query = Uri.encode("pub:" + context.getString(R.string.app_name));
        openStore(context, "market://search?q=" + query, "https://play.google.com/store/search?q=" + query);
    }

    /** The store page of the paid (full, pro) version. Callers of openFullVersion point here. */
    public static void openProVersion(Context context) {
        // For package "com.example.app" this opens "com.example.app.pro".
        String packageName = context.getPackageName() + ".pro";
        openStore(context, "market://details?id=" + packageName, STORE_PAGE + packageName);
    }
}
