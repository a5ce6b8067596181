/*
 * Two compile-time constant flags that fix, for the whole build, whether it is the paid one and
 * whether ads run.
 */
package com.dalvanix.weather.forecast.realtime;

/**
 * The build's configuration: this is the free build, with ads.
 */
public final class AppConfig {
    public static final boolean isProVersion = false;
    public static final boolean adsEnabled = true;
}
