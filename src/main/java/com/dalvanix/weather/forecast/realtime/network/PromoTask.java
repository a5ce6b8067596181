/*
 * Both the constructor and start are empty; the context isn't kept, and calling start has no
 * effect.
 */
package com.dalvanix.weather.forecast.realtime.network;

import android.content.Context;

/**
 * The start-up fetch of the maker's promotions. Their server is not rebuilt, so there is nothing
 * to fetch: start() does no work.
 */
public class PromoTask {

    public PromoTask(Context context) {
    }

    public void start() {
    }
}
