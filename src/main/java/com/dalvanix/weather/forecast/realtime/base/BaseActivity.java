/*
 * Base for screens that serve as their own Context; getContext hands out the activity itself.
 */
package com.dalvanix.weather.forecast.realtime.base;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of the MVP screens: the activity is its own context.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public Context getContext() {
        return this;
    }
}
