/*
 * Static helpers grouped by section: conversions from the forecast's units, lookups that turn
 * forecast strings into resource ids or localized text through parallel arrays and switches,
 * queries of device and app state, and screen chores. Settings are read from PreferenceHelper or
 * SharedPreference on each call, so a change applies at once. The only mutable shared state is the
 * Random and the single progress dialog. Every widget refresh goes through refreshWidgets, which
 * broadcasts to the providers in WIDGET_PROVIDERS.
 */
package com.dalvanix.weather.forecast.realtime.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.text.TextUtilsCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.Precipitation;
import com.dalvanix.weather.forecast.realtime.models.Pressure;
import com.dalvanix.weather.forecast.realtime.models.WindSpeed;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.widgets.hourly.WidgetProvider_4x4;
import com.dalvanix.weather.forecast.realtime.widgets.transparent.WidgetTransparentProvider_4x1;
import com.dalvanix.weather.forecast.realtime.widgets.transparent.WidgetTransparentProvider_4x2;
import com.dalvanix.weather.forecast.realtime.widgets.transparent.WidgetTransparentProvider_4x3;
import com.dalvanix.weather.forecast.realtime.widgets.transparent.WidgetTransparentProvider_4x4;
import com.dalvanix.weather.forecast.realtime.widgets.transparent.WidgetTransparentProvider_5x1;
import com.dalvanix.weather.forecast.realtime.widgets.transparent.WidgetTransparentProvider_5x2;
import com.dalvanix.weather.forecast.realtime.widgets.transparent.WidgetTransparentProvider_5x3;
import com.dalvanix.weather.forecast.realtime.widgets.transparent.WidgetTransparentProvider_5x4;
import com.google.gson.Gson;
import com.rainforecast.weather.R;
import com.utility.SharedPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Shared helpers: unit conversions and labels, forecast texts and drawables, app and device state,
 * widget refreshes and a few screen chores.
 */
public class WeatherUtils {

    /** Summaries the forecast sends, and their string resources (index for index). */
    private static final String[] SUMMARIES = {"Clear", "Partly Cloudy", "Mostly Cloudy", "Overcast",
            "Foggy", "Windy", "Breezy", "Humid", "Drizzle", "Light Rain", "Rain", "Heavy Rain",
            "Flurries", "Light Snow", "Snow", "Heavy Snow", "Light Sleet", "Sleet"};
    /**
     * Must keep the same length and order as SUMMARIES. A shorter array throws
     * ArrayIndexOutOfBoundsException, and a reordered one shows the wrong text.
     */
    private static final int[] SUMMARY_TEXTS = {R.string.summary_clear, R.string.summary_partly_cloudy,
            R.string.summary_mostly_cloudy, R.string.summary_overcast, R.string.summary_foggy,
            R.string.summary_windy, R.string.summary_breezy, R.string.summary_humid,
            R.string.summary_drizzle, R.string.summary_light_rain, R.string.summary_rain,
            R.string.summary_heavy_rain, R.string.summary_flurries, R.string.summary_light_snow,
            R.string.summary_snow, R.string.summary_heavy_snow, R.string.summary_light_sleet,
            R.string.summary_sleet};

    /**
     * Eight icons indexed 0 to 7 by getMoonPhaseIndex, in the same order as the moon_phases string
     * array, so an icon and its name always agree.
     */
    private static final int[] MOON_PHASE_ICONS = {R.drawable.ic_moon_phase_0, R.drawable.ic_moon_phase_1,
            R.drawable.ic_moon_phase_2, R.drawable.ic_moon_phase_3, R.drawable.ic_moon_phase_4,
            R.drawable.ic_moon_phase_5, R.drawable.ic_moon_phase_6, R.drawable.ic_moon_phase_7};

    /**
     * getPreviewBackground chooses among these with equal chance.
     */
    private static final int[] PREVIEW_BACKGROUNDS = {R.drawable.bg_clear_day, R.drawable.bg_partly_cloudy_day,
            R.drawable.bg_cloudy, R.drawable.bg_rain, R.drawable.bg_clear_night};

    /** Every widget provider of the app; each one redraws on an APPWIDGET_UPDATE. */
    private static final Class<?>[] WIDGET_PROVIDERS = {WidgetProvider_4x4.class,
            WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class,
            WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class,
            WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class,
            WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class};

    /**
     * One shared generator is reused rather than creating a new one on each call.
     */
    private static final Random random = new Random();
    /**
     * Holds the single dialog that showProgressDialog and hideProgressDialog manage. Hide it
     * before its screen is destroyed, because a dialog still showing on a finished activity leaks
     * its window.
     */
    private static ProgressDialog progressDialog;

    // Units (forecast data is in degrees F, mph, inches, mbar)
    public static double fahrenheitToCelsius(double fahrenheit) {
        // Done in doubles, so nothing is truncated: 68 °F gives 36 × 5 / 9 = 20 °C.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double inchToMm(double inch) {
        // 0.1 in gives 2.54 mm.
        return inch * 25.4;
    }

    public static double mbarToMmHg(double mbar) {
        // Standard atmosphere: 1013.25 mbar gives about 760.0 mmHg.
        return mbar * 0.750062;
    }

    public static double mbarToInHg(double mbar) {
        // 1013.25 mbar gives about 29.92 inHg.
        return mbar * 0.02953;
    }

    public static double mphToKmh(double mph) {
        // 10 mph gives 16.09 km/h.
        return mph * 1.609344;
    }

    public static double mphToMs(double mph) {
        // 10 mph gives 4.47 m/s.
        return mph * 0.44704;
    }

    public static double mphToKnot(double mph) {
        // 10 mph gives 8.69 knots.
        return mph * 0.868976;
    }

    public static double mphToFts(double mph) {
        // Miles per hour to feet per second: 10 mph gives 52800 / 3600 ≈ 14.67 ft/s.
        return mph * 5280 / 3600;
    }

    /**
     * Any enum value not listed, including one added later, gets the distance_fts label. A null
     * unit throws NullPointerException in the switch.
     */
    public static String getUnitName(Context context, WindSpeed unit) {
        switch (unit) {
            case Mph:
                return context.getString(R.string.distance_mi);
            case Kmh:
                return context.getString(R.string.distance_km);
            case Ms:
                return context.getString(R.string.distance_ms);
            case Knot:
                return context.getString(R.string.distance_knot);
            default:
                return context.getString(R.string.distance_fts);
        }
    }

    public static String getUnitName(Context context, Pressure unit) {
        switch (unit) {
            case mmHg:
                return context.getString(R.string.unit_mmHg);
            case inHg:
                return context.getString(R.string.unit_inHg);
            // 1 hPa equals 1 mbar, so the same mbar value is shown under either label without
            // conversion.
            case hPa:
                return context.getString(R.string.unit_hPa);
            default:
                return context.getString(R.string.unit_mbar);
        }
    }

    public static String getUnitName(Context context, Precipitation unit) {
        // Every value other than mm, including null, gets the inch label.
        return context.getString(unit == Precipitation.mm ? R.string.unit_mm : R.string.unit_in);
    }

    public static boolean isFahrenheit(Context context) {
        // The flag is stored as text. parseBoolean is true only for "true" in any case, so an
        // unset or empty key reads as false.
        return Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        // Stored the same way as the Fahrenheit flag, so an unset key means the 24-hour format.
        return Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", context));
    }

    // Texts
    /** The forecast's English summary in the device's language; an unknown summary is kept. */
    public static String translateSummary(String summary, Context context) {
        // The match is exact and case-sensitive on the whole summary. "Light Rain" is translated,
        // but "Light rain" or "Rain and Humid" come back unchanged, and a null summary returns
        // null.
        for (int i = 0; i < SUMMARIES.length; i++) {
            if (SUMMARIES[i].equals(summary)) {
                return context.getString(SUMMARY_TEXTS[i]);
            }
        }
        return summary;
    }

    /** True when there is no precipitation type (null, empty or "none"). */
    public static boolean isPrecipTypeEmpty(Context context, String precipType) {
        // equalsIgnoreCase makes "None" and "NONE" count as empty too.
        return TextUtils.isEmpty(precipType) || precipType.equalsIgnoreCase("none");
    }

    public static String getPrecipTypeName(Context context, String precipType) {
        if (isPrecipTypeEmpty(context, precipType)) {
            return "";
        }
        // The match is case-sensitive, so "Rain" is returned as it stands. The names reuse the
        // summary strings.
        switch (precipType) {
            case "rain":
                return context.getString(R.string.summary_rain);
            case "snow":
                return context.getString(R.string.summary_snow);
            case "sleet":
                return context.getString(R.string.summary_sleet);
            default:
                return precipType;
        }
    }

    /** The level word of the usual UV bands: under 3, 6, 8 and 11, then 11 and more. */
    public static String getUvIndexLevel(Context context, double uvIndex) {
        // Chained comparisons pick the band: 2.9 gives 0, 6.0 gives 2, 11 or more gives 4, and
        // negative values give 0. uv_index_levels therefore needs at least five entries.
        int level = uvIndex < 3 ? 0 : uvIndex < 6 ? 1 : uvIndex < 8 ? 2 : uvIndex < 11 ? 3 : 4;
        return context.getResources().getStringArray(R.array.uv_index_levels)[level];
    }

    /** For example "5 (Moderate)". */
    public static String formatUvIndex(Context context, double uvIndex) {
        // The number is truncated, not rounded, but the level uses the full value: 7.8 prints "7"
        // with level index 2.
        return (int) uvIndex + " (" + getUvIndexLevel(context, uvIndex) + ")";
    }

    /** One of 8 phases: 0 new moon, 0.25 first quarter, 0.5 full moon, 0.75 last quarter. */
    private static int getMoonPhaseIndex(double moonPhase) {
        // round(phase × 8) lands in 0 to 8, and % 8 folds 8 back to 0. For example, 0.97 gives
        // 7.76, which rounds to 8 and becomes 0 (new moon again), while 0.5 gives 4.
        return (int) Math.round(moonPhase * 8) % 8;
    }

    public static String getMoonPhaseName(double moonPhase, Context context) {
        return context.getResources().getStringArray(R.array.moon_phases)[getMoonPhaseIndex(moonPhase)];
    }

    /** The 16-point compass direction of a bearing in degrees (0 = N, 90 = E). */
    public static String getWindDirection(double windBearing, Context context) {
        // The bearing is first normalized to 0–360, which also handles negative values, then
        // divided by 22.5° per sector. For example, 350 gives 15.56, which rounds to 16 and folds
        // to 0 (N); -30 becomes 330 and gives index 15. wind_directions needs 16 entries starting
        // at north.
        int index = (int) Math.round((windBearing % 360 + 360) % 360 / 22.5) % 16;
        return context.getResources().getStringArray(R.array.wind_directions)[index];
    }

    public static String getTimeFormat(Context context) {
        // hh runs 01–12 with an a marker; HH runs 00–23. TimeFormatter formats these patterns in
        // Locale.US, so the marker is AM/PM.
        return is12HourFormat(context) ? "hh:mm a" : "HH:mm";
    }

    /** The user's date pattern; "" or "SYSTEM_DATE_FORMAT" gives the system's. */
    public static String getDateTimePattern(Context context) {
        // The "" default means an unset key never yields null; any other stored pattern is
        // returned as it stands.
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
        if (pattern.isEmpty() || pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            // This system setting is often unset, hence the fallback below to the locale's medium
            // date pattern.
            pattern = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            if (TextUtils.isEmpty(pattern)) {
                pattern = ((SimpleDateFormat) DateFormat.getMediumDateFormat(context)).toPattern();
            }
        }
        return pattern;
    }

    /**
     * The day's full name (e.g. "Monday") for a time in epoch seconds, in the device's zone and
     * language. A String carries no colour, so themeColor is not used.
     */
    public static String getDayText(long timeSec, String themeColor, Context context) {
        // timeSec is in seconds while Date takes milliseconds, hence the × 1000. The device's zone
        // is used rather than the place's, so near midnight the day shown can differ from the
        // local day at the place.
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(timeSec * 1000L));
    }

    public static String formatDayName(long millis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // An unknown id makes TimeZone fall back to GMT.
        format.setTimeZone(java.util.TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(millis));
    }

    // Drawables
    /** The weather icon for a forecast icon id; ic_cloudy_max for "" or an unknown id. */
    public static int getIconResource(String icon) {
        // Unlike getBackgroundResource, there is no null guard here, so a null icon throws
        // NullPointerException. "cloudy" is not listed and falls to the default, which is the
        // cloudy icon anyway.
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_clear_day_max;
            case "clear-night":
                return R.drawable.ic_clear_night_max;
            case "rain":
                return R.drawable.ic_rain_max;
            case "snow":
                return R.drawable.ic_snow_max;
            case "sleet":
                return R.drawable.ic_sleet_max;
            case "wind":
                return R.drawable.ic_wind_max;
            case "fog":
                return R.drawable.ic_fog_max;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day_max;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night_max;
            default:
                return R.drawable.ic_cloudy_max;
        }
    }

    public static int getIconForSummary(String summary, String icon) {
        // This is a case-sensitive substring test, so "Humid and Partly Cloudy" also gets the
        // humidity icon. summary must not be null.
        return summary.contains("Humid") ? R.drawable.humidity : getIconResource(icon);
    }

    /** The home screen's background for a forecast icon id; bg1 for null, "" or an unknown id. */
    public static int getBackgroundResource(String icon) {
        // null is mapped to "" before the switch, so it reaches the default case instead of
        // throwing.
        switch (icon == null ? "" : icon) {
            case "clear-day":
                return R.drawable.bg_clear_day;
            case "clear-night":
                return R.drawable.bg_clear_night;
            case "rain":
                return R.drawable.bg_rain;
            case "snow":
                return R.drawable.bg_snow;
            case "sleet":
                return R.drawable.bg_sleet;
            case "wind":
                return R.drawable.bg_wind;
            case "fog":
                return R.drawable.bg_fog;
            case "cloudy":
                return R.drawable.bg_cloudy;
            case "partly-cloudy-day":
                return R.drawable.bg_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.bg_partly_cloudy_night;
            default:
                return R.drawable.bg1;
        }
    }

    public static int getMoonPhaseIcon(double moonPhase) {
        // Uses the same index as getMoonPhaseName, so the icon and the name shown for a phase
        // match.
        return MOON_PHASE_ICONS[getMoonPhaseIndex(moonPhase)];
    }

    /** A background behind a widget preview: one of a few home backgrounds, picked at random. */
    public static int getPreviewBackground() {
        // nextInt(5) returns 0 to 4 with equal chance.
        return PREVIEW_BACKGROUNDS[random.nextInt(PREVIEW_BACKGROUNDS.length)];
    }

    // Data and app state
    /** @return the forecast in the JSON, or null when it can't be read */
    public static WeatherEntity parseWeather(String json) {
        try {
            // Any parse failure, for example malformed JSON, returns null; Gson also returns null
            // for null or empty input, so callers must check the result.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network when getActiveNetworkInfo returns null, and isConnected also
        // rules out a network that is still connecting.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationServiceEnabled(Context context) {
        // Either provider being on is enough; only GPS and network are checked.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Whether place names are the full geocoded address rather than the short "region, country".
     * No screen offers this choice, so the short name is always used.
     */
    public static boolean isFullAddressEnabled(Context context) {
        return false;
    }

    /** @return the asset's text (UTF-8), or null when it can't be read */
    public static String readAssetFile(Context context, String assetName) {
        // try-with-resources closes the stream even when a read fails. A missing asset throws
        // FileNotFoundException, which is caught as an IOException and gives null.
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are collected first and decoded once, so a multi-byte UTF-8 character
            // split across two buffer reads is still decoded correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** A place's weather was saved: the widgets redraw. */
    public static void notifyWeatherUpdated(Context context) {
        // Both notify methods lead to refreshWidgets, so every placed widget redraws either way.
        refreshWidgets(context);
    }

    /** A unit or format setting changed: the widgets redraw. */
    public static void notifySettingsChanged(Context context) {
        refreshWidgets(context);
    }

    /** Sends APPWIDGET_UPDATE to each widget provider that has widgets placed. */
    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class<?> provider : WIDGET_PROVIDERS) {
            // An explicit intent per provider class, so only that provider receives the update.
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            // Providers with no placed widgets are skipped, so no broadcast wakes them up.
            if (ids != null && ids.length > 0) {
                Intent intent = new Intent(context, provider);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        }
    }

    /** The widget's hourly and daily lists reload their rows. */
    public static void notifyWidgetDataChanged(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Each call makes the widget's collection adapter reload that list's rows.
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
    }

    /**
     * Runs when a screen or boot broadcast does not (re)start the lock screen: the home screen's
     * widgets redraw, so what shows after unlocking is current.
     */
    public static void updateLockScreen(Context context) {
        // Only the home screen's widgets are refreshed here.
        refreshWidgets(context);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matching is by class name; on newer Android versions this call lists only the caller's
        // own services, which covers the app's own service classes.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 fetch only basic info; the lookup itself decides the answer, and
            // NameNotFoundException means not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Screens
    /** Shows the one progress dialog with this message, replacing any shown before. */
    public static void showProgressDialog(Context context, String message) {
        // The previous dialog is hidden first, so a second call cannot leave an earlier dialog
        // showing after the field has lost track of it. The context must be an Activity for the
        // dialog to be shown.
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        // The null check lets hide run safely when no dialog was ever shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even if the dialog was no longer showing, so nothing keeps a
        // reference to it afterwards.
        progressDialog = null;
    }

    /** Opens this app's store page. */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        ShareHelper.openStore(context, "market://details?id=" + packageName, ShareHelper.STORE_PAGE + packageName);
    }

    public static boolean canDrawOverlays(Context context) {
        // Before Android M the overlay permission is granted at install, so the answer there is
        // always true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the system's overlay permission screen; MainActivity handles the result (1102). */
    public static void requestOverlayPermission(Activity activity) {
        // The "package:" URI opens the overlay permission screen for this app directly, instead of
        // the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 1102);
    }

    /** True when the text view's laid-out text is cut with an ellipsis. */
    public static boolean isTextEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        // getLayout is null until the first layout pass, so an early call reports false even if
        // the text will be cut later.
        if (layout == null) {
            return false;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getEllipsisCount(i) > 0) {
                return true;
            }
        }
        return false;
    }

    /** True in a right-to-left layout, where the first hour of a reversed list sits at the end. */
    public static boolean shouldScrollToEnd(Context context) {
        // Below API 17 the configuration has no layout direction, so the direction is derived from
        // the default locale instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        }
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static void loadBackground(Context context, int drawableRes, ImageView imageView) {
        imageView.setImageResource(drawableRes);
    }

    public static void showKeyboard(Activity activity, boolean show) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view still provides a window token to hide the keyboard
        // from.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (show) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
