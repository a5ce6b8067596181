package com.dalvanix.weather.forecast.realtime.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.models.Precipitation;
import com.dalvanix.weather.forecast.realtime.models.Pressure;
import com.dalvanix.weather.forecast.realtime.models.WindSpeed;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;

/**
 * SKELETON (contract for helpers): each member's body is written by the utils helper.
 */
public class WeatherUtils {
    private static UnsupportedOperationException todo() { return new UnsupportedOperationException("TODO"); }

    // Units (forecast data is in degrees F, mph, inches, mbar)
    public static double fahrenheitToCelsius(double fahrenheit) { throw todo(); }
    public static double inchToMm(double inch) { throw todo(); }
    public static double mbarToMmHg(double mbar) { throw todo(); }
    public static double mbarToInHg(double mbar) { throw todo(); }
    public static double mphToKmh(double mph) { throw todo(); }
    public static double mphToMs(double mph) { throw todo(); }
    public static double mphToKnot(double mph) { throw todo(); }
    public static double mphToFts(double mph) { throw todo(); }
    public static String getUnitName(Context context, WindSpeed unit) { throw todo(); }
    public static String getUnitName(Context context, Pressure unit) { throw todo(); }
    public static String getUnitName(Context context, Precipitation unit) { throw todo(); }
    public static boolean isFahrenheit(Context context) { throw todo(); }
    public static boolean is12HourFormat(Context context) { throw todo(); }

    // Texts
    public static String translateSummary(String summary, Context context) { throw todo(); }
    public static boolean isPrecipTypeEmpty(Context context, String precipType) { throw todo(); }
    public static String getPrecipTypeName(Context context, String precipType) { throw todo(); }
    public static String getUvIndexLevel(Context context, double uvIndex) { throw todo(); }
    public static String formatUvIndex(Context context, double uvIndex) { throw todo(); }
    public static String getMoonPhaseName(double moonPhase, Context context) { throw todo(); }
    public static String getWindDirection(double windBearing, Context context) { throw todo(); }
    public static String getTimeFormat(Context context) { throw todo(); }
    public static String getDateTimePattern(Context context) { throw todo(); }
    public static String getDayText(long timeSec, String themeColor, Context context) { throw todo(); }
    public static String formatDayName(long millis, String timeZoneId, String pattern) { throw todo(); }

    // Drawables
    public static int getIconResource(String icon) { throw todo(); }
    public static int getIconForSummary(String summary, String icon) { throw todo(); }
    public static int getBackgroundResource(String icon) { throw todo(); }
    public static int getMoonPhaseIcon(double moonPhase) { throw todo(); }
    public static int getPreviewBackground() { throw todo(); }

    // Data and app state
    public static WeatherEntity parseWeather(String json) { throw todo(); }
    public static boolean isNetworkAvailable(Context context) { throw todo(); }
    public static boolean isLocationServiceEnabled(Context context) { throw todo(); }
    public static boolean isFullAddressEnabled(Context context) { throw todo(); }
    public static String readAssetFile(Context context, String assetName) { throw todo(); }
    public static void notifyWeatherUpdated(Context context) { throw todo(); }
    public static void notifySettingsChanged(Context context) { throw todo(); }
    public static void refreshWidgets(Context context) { throw todo(); }
    public static void notifyWidgetDataChanged(Context context, int appWidgetId) { throw todo(); }
    public static void updateLockScreen(Context context) { throw todo(); }
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) { throw todo(); }
    public static boolean isPackageInstalled(Context context, String packageName) { throw todo(); }

    // Screens
    public static void showProgressDialog(Context context, String message) { throw todo(); }
    public static void hideProgressDialog() { throw todo(); }
    public static void rateApp(Context context) { throw todo(); }
    public static boolean canDrawOverlays(Context context) { throw todo(); }
    public static void requestOverlayPermission(Activity activity) { throw todo(); }
    public static boolean isTextEllipsized(TextView textView) { throw todo(); }
    public static boolean shouldScrollToEnd(Context context) { throw todo(); }
    public static void loadBackground(Context context, int drawableRes, ImageView imageView) { throw todo(); }
    public static void showKeyboard(Activity activity, boolean show) { throw todo(); }
}
