/*
 * Shared base for the screens. It records the most recently created or resumed activity in a
 * static field, and it routes Volley error callbacks and back presses into hooks that subclasses
 * can override.
 */
package com.dalvanix.weather.forecast.realtime.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvanix.weather.forecast.realtime.network.RequestListener;

/**
 * Base of the app's screens: answers of requests arrive here (onRequestSuccess/onRequestError from
 * RequestListener, Volley's errors as onNetworkError), back goes through onBackRequested, and the
 * screen in front is kept for the fragments (getCurrentContext).
 */
public abstract class BaseActivity extends AppCompatActivity implements RequestListener, Response.ErrorListener {
    /**
     * Static, so it is shared by all screens. Only onCreate and onResume assign it, so it holds
     * whichever screen ran either of them last.
     */
    private static Context currentContext;

    /**
     * @return the activity created or resumed last
     */
    public static Context getCurrentContext() {
        return currentContext;
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentContext = this;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley failures arrive as onErrorResponse and are forwarded to one overridable hook; the
        // default hook ignores them.
        onNetworkError(error);
    }

    public void onNetworkError(VolleyError error) {
    }

    @Override
    public void onBackPressed() {
        // Every back press goes through onBackRequested, so a subclass can run its own steps
        // (MyLocationActivity sets its result) before calling super to finish.
        onBackRequested();
    }

    /**
     * The back key and the toolbar's up button; by default the normal back.
     */
    public void onBackRequested() {
        super.onBackPressed();
    }
}
