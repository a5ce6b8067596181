/*
 * Holds three constant boolean switches parsed from string literals: two are true and one is
 * false.
 */
package com.dalvanix.weather.forecast.realtime;

public final class FeatureFlags {
    public static final boolean primaryEnabled = Boolean.parseBoolean("true");
    public static final boolean bannerEnabled = Boolean.parseBoolean("true");
    public static final boolean tertiaryEnabled = Boolean.parseBoolean("false");
}
