/*
 * Draws a four-row transparent weather widget for one widget id. updateAppWidget maps the id to a
 * saved address through the lazily created LocationWeatherLoader, loads that address's cached
 * weather and fills a RemoteViews picked by selectLayout with place, date, local clock,
 * conditions, temperatures, precipitation, wind and moon phase. When data exists it also calls
 * bindRemoteViews and notifyWidgetDataChanged, and it requests a refresh once the data is 30
 * minutes old and a network is up. With no data every value shows "--" and a first load may be
 * requested, while a null address switches to buildNotFoundViews. refreshWidget is separate and
 * touches only the refresh icon and its spinner through a partial update.
 */
package com.dalvanix.weather.forecast.realtime.widgets.transparent;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.dalvanix.weather.forecast.realtime.activities.SettingActivity;
import com.dalvanix.weather.forecast.realtime.utils.TimeFormatter;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.widgets.LocationWeatherLoader;
import com.dalvanix.weather.forecast.realtime.widgets.WidgetUtils;
import com.dalvanix.weather.forecast.realtime.widgets.base.AbstractWeatherWidget;
import com.rainforecast.weather.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Hands the base class this widget's class and a row count of 4; navigator, temperatureUnit and
 * timeFormat are not declared here and come from AbstractWeatherWidget.
 */
public class WidgetTransparentProvider_4x4 extends AbstractWeatherWidget {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * The three inherited checks run in this order and the first that passes wins, so passing
     * isHeightExpanded selects the note8 layout whatever the other two say, and failing all three
     * keeps the plain 4x4 layout.
     */
    public int selectLayout(Context context) {
        int layout = R.layout.view_widget_transparent_4x4;
        if (isHeightExpanded(context)) {
            layout = R.layout.view_widget_transparent_4x4_note8;
        } else if (hasMinimumHeight(context)) {
            layout = R.layout.view_widget_transparent_4x4_s8;
        } else if (isTallEnough(context)) {
            layout = R.layout.view_widget_transparent_4x4_hl;
        }
        return layout;
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // navigator is built only on the first update and reused by every later call on this
        // instance.
        if (navigator == null) {
            navigator = new LocationWeatherLoader();
        }

        // The widget id maps to a stored address index and loadAddress resolves it; null means
        // there is no address to show for this widget.
        int addressIndex = WidgetUtils.getAddressIndex(context, appWidgetId);
        Address address = navigator.loadAddress(context, addressIndex, appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), selectLayout(context));
        // The layout built just above is dropped in this case, and the not-found views are what
        // the final updateAppWidget call pushes.
        if (address == null) {
            remoteViews = buildNotFoundViews(context, appWidgetId);
        } else {
            // locationIdKey is read only in the no-data branch, where it decides whether a first
            // load is requested.
            String locationIdKey = ApplicationModules.getAddressId(address);
            boolean isLoading = false;
            WeatherEntity data = navigator.loadWeather(context, address);
            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // A first date line in the device's zone; both branches below overwrite it, with the
            // location's zone or with the device clock.
            remoteViews.setTextViewText(R.id.tv_widget_day, formatDateLine(context, TimeZone.getDefault().getID()));

            if (data != null) {
                int storedOffset = 0;
                int timeOffset;

                // The zone's current offset is shown; the parsed offset is only used when lookup fails
                try {
                    // The offset is in hours and may be fractional: "5.5" gives 5.5 × 60 × 60 ×
                    // 1000 = 19,800,000 ms. A null or non-numeric offset throws before the
                    // assignment, leaving storedOffset at 0, which is UTC.
                    storedOffset = (int) (Float.parseFloat(data.getOffset()) * 60.0F * 60.0F * 1000.0F);
                    // The device's own location uses the default zone: raw offset plus DST savings
                    // while daylight time is in effect, so a zone at +1 h during summer time gives
                    // 3,600,000 + 3,600,000 = 7,200,000 ms.
                    if (address.isCurrentAddress) {
                        timeOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            timeOffset += TimeZone.getDefault().getDSTSavings();
                        }

                        if (storedOffset == timeOffset) {
                            timeOffset = storedOffset;
                        }
                    } else {
                        // Other locations use the zone id stored with the weather;
                        // TimeZone.getTimeZone returns GMT for an id it cannot understand, so a
                        // bad id gives offset 0 here instead of reaching the catch.
                        TimeZone timeZone = TimeZone.getTimeZone(data.getTimezone());
                        timeOffset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            timeOffset += timeZone.getDSTSavings();
                        }

                        if (storedOffset == timeOffset) {
                            timeOffset = storedOffset;
                        }
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                    // A throw during the zone lookup that comes after a successful parse still
                    // shows the parsed offset.
                    timeOffset = storedOffset;
                }

                // The date line is redrawn in the location's own zone, replacing the device-zone
                // text set before the data check.
                remoteViews.setTextViewText(R.id.tv_widget_day, formatDateLine(context, data.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(data.getCurrently().getSummary(), context));
                // Humidity is stored as a fraction and shown as a rounded percentage: 0.5 × 100 =
                // 50 gives "50%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round((data.getCurrently().getHumidity() * 100.0))) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.formatUvIndex(context, data.getCurrently().getUvIndex()));

                // The inherited getIconResource chooses the drawable from the summary text and the
                // icon code together.
                remoteViews.setImageViewResource(R.id.iv_summary, getIconResource(
                        data.getCurrently().getSummary(),
                        data.getCurrently().getIcon()
                ));

                // The moon icon comes from the first daily entry, whose phase string is parsed
                // without a guard: an empty daily list or a null or non-numeric phase throws out
                // of updateAppWidget before the widget is pushed.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon((Double.parseDouble(data.getDaily().getData().get(0).getMoonPhase()))));

                if (temperatureUnit.equals("C")) {
                    // The stored temperature is rounded, converted to Celsius only for unit
                    // "C", then rounded again. Any other unit shows the rounded stored value.
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(data.getCurrently().getTemperature())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round((Math.round(data.getCurrently().getTemperature())))));
                }
                // High and low follow the same rounding and unit rule as the current temperature,
                // read from the first daily entry.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(data.getDaily().getData().get(0).getTemperatureMax())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(data.getDaily().getData().get(0).getTemperatureMax()))));
                }
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(data.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(data.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // The clock is shifted by timeOffset from above; in 12-hour mode the "a" pattern
                // fills the separate marker view, which 24-hour mode empties.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timeOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timeOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timeOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // The rain text is an optional "(type)" prefix, a space and a truncated
                // percentage: a named type with "0.25" gives "(name) 25%", a null probability
                // gives " 0%", and an unparsable one gives "  0%" with two spaces because the
                // catch adds its own.
                StringBuilder sbRain = new StringBuilder();
                if (!WeatherUtils.isPrecipTypeEmpty(context, data.getCurrently().getPrecipType())) {
                    sbRain.append("(").append(WeatherUtils.getPrecipTypeName(context, data.getCurrently().getPrecipType())).append(")");
                }

                sbRain.append(" ");
                try {
                    String strPrecipProbability = data.getCurrently().getPrecipProbability() == null ? "0" : data.getCurrently().getPrecipProbability();
                    sbRain.append((int) (Float.parseFloat(strPrecipProbability) * 100));
                } catch (NumberFormatException ex) {
                    sbRain.append(" 0");
                }
                sbRain.append("%");

                remoteViews.setTextViewText(R.id.tv_rain_probability, sbRain.toString());
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, data.getCurrently().getWindSpeed()));

                // Staleness is tested first, so connectivity is only queried for old data; this
                // pass still draws the old values whether or not a refresh is requested.
                if (System.currentTimeMillis() - data.getUpdatedTime() >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    // refresh data older than 30 minutes
                    requestWidgetRefresh(context, address);
                }

                // Only the data path calls bindRemoteViews and notifyWidgetDataChanged for this
                // widget id; the placeholder path skips both.
                bindRemoteViews(context, remoteViews, appWidgetId);
                WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);

            } else {
                // With no cached data, a refresh is requested unless the location's key is in
                // failedAddressIds. isLoading then shows the spinner straight away.
                if (!WidgetUtils.failedAddressIds.contains(locationIdKey) && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                    isLoading = true;
                }

                // Without weather there is no location zone, so date and clock come from the
                // device's current time.
                remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // The refresh icon sends the refresh action for this widget id; the hourly and daily
            // lists get templates that their items' fill-in intents complete on tap.
            PendingIntent piRefresh = createActionIntent(context, appWidgetId, "com.rainforecast.weatherWIDGET_REFRESH");
            PendingIntent piHourly = createActionIntent(context, appWidgetId, "com.rainforecast.weather.WIDGET_HOURLY_NEXT");
            PendingIntent piDaily = createActionIntent(context, appWidgetId, "com.rainforecast.weather.WIDGET_DAILY_NEXT");

            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, piRefresh);
            remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, piHourly);
            remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, piDaily);

            // The spinner gets its own intent with action "fake" and request code 11 instead of
            // piRefresh, so tapping it does not send the refresh action.
            remoteViews.setOnClickPendingIntent(
                    R.id.iv_refresh_widget_animation,
                    createActionIntent(context, 11, "fake")
            );

            // Icon and spinner are always set opposite each other from WidgetUtils' refreshing
            // flag for this id.
            if (WidgetUtils.isRefreshing(appWidgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Placed after the flag check so that a load requested in this same pass wins even
            // while isRefreshing still returns false.
            if (isLoading) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // The widget id as action keeps settings PendingIntents apart per widget: they are
            // matched by action and not by extras, so with request code 0 and FLAG_UPDATE_CURRENT
            // all widgets would otherwise share one holding the last address written.
            Intent settingIntent = new Intent(context, SettingActivity.class);
            settingIntent.setAction(String.valueOf(appWidgetId));
            settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Both paths end in one full update that replaces the widget's whole view tree.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Builds the not-found state on the 4x2 transparent layout rather than selectLayout's choice:
     * the not-found label as the place, the device date and clock, "--" in every value and the
     * cloudy icon, with no refresh or list intents.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        remoteViews.setTextViewText(R.id.tv_summary, "--");
        remoteViews.setTextViewText(R.id.tv_temp, "--");
        remoteViews.setTextViewText(R.id.tv_temp_max, "--");
        remoteViews.setTextViewText(R.id.tv_temp_min, "--");
        remoteViews.setTextViewText(R.id.tv_wind, "--");
        remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
        remoteViews.setTextViewText(R.id.tv_humidity, "--");
        remoteViews.setTextViewText(R.id.tv_uv_index, "--");
        remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, "");
        }

        Intent settingIntent = new Intent(context, SettingActivity.class);

        settingIntent.setAction(String.valueOf(appWidgetId));
        // Unlike the found case, settings receives the widget id extra rather than an address
        // name; the action set just above again keeps each widget's PendingIntent distinct.
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0,
                settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return remoteViews;
    }

    /**
     * Sends only the refresh icon and spinner visibility through partiallyUpdateAppWidget, so
     * text, images and click intents from the last full update are left as they were.
     */
    @Override
    public void refreshWidget(Context context, int appWidgetId) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), selectLayout(context));

        if (WidgetUtils.isRefreshing(appWidgetId)) {
            updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            updateViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, updateViews);
    }
}
