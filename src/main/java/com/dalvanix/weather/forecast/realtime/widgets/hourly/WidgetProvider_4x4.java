/*
 * Builds and pushes one 4-row home screen widget for the address chosen for that widget ID. It
 * picks a layout by the host's height checks, loads the address and its weather through the shared
 * navigator, fills the clock, date, temperatures, precipitation and humidity, wires the click
 * actions, and then hands the views to AppWidgetManager. With no address it shows an empty layout
 * that opens settings. With no weather, or weather 30 minutes old while online, it requests a
 * refresh. refreshWidget only switches the refresh icons by partial update, and both paths read
 * inherited state such as navigator, timeFormat, temperatureUnit and addressCount.
 */
package com.dalvanix.weather.forecast.realtime.widgets.hourly;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.dalvanix.weather.forecast.realtime.activities.SettingActivity;
import com.dalvanix.weather.forecast.realtime.utils.TimeFormatter;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.utils.BackgroundUtils;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.widgets.LocationWeatherLoader;
import com.dalvanix.weather.forecast.realtime.widgets.WidgetUtils;
import com.dalvanix.weather.forecast.realtime.widgets.base.AbstractWeatherWidget;
import com.rainforecast.weather.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetProvider_4x4 extends AbstractWeatherWidget {
    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * The checks run in this order and the first one that holds picks the layout, with the plain
     * 4x4 layout as the fallback when none hold.
     */
    public int selectLayout(Context context) {
        if (isHeightExpanded(context)) {
            return R.layout.view_widget_4x4_note8;
        }
        if (hasMinimumHeight(context)) {
            return R.layout.view_widget_4x4_s8;
        }
        if (isTallEnough(context)) {
            return R.layout.view_widget_4x4_hl;
        }
        return R.layout.view_widget_4x4;
    }

    @Override
    public void refreshWidget(Context context, int widgetId) {
        // The partial update below applies only these two visibility changes on top of the
        // widget's current views, so the rest of its content stays as the last full update left
        // it.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), selectLayout(context));
        // Exactly one of the static and animated refresh icons shows.
        if (WidgetUtils.isRefreshing(widgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, remoteViews);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The loader lives in an inherited field and is created lazily, so one instance serves
        // later updates.
        if (navigator == null) {
            navigator = new LocationWeatherLoader();
        }
        // Each widget stores its own address index, so two widgets can show different saved
        // locations.
        int selectedAddressIndexWidget = WidgetUtils.getAddressIndex(context, appWidgetId);
        Address address = navigator.loadAddress(context, selectedAddressIndexWidget, appWidgetId);
        // When the address is null, this object is replaced by the empty layout and none of the
        // setters below run on it.
        RemoteViews views = new RemoteViews(context.getPackageName(), selectLayout(context));
        if (address == null) {
            views = buildEmptyWidget(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.loadWeather(context, address);
            boolean isLoading = false;
            // This first pass uses the device clock and zone, and is overwritten below whenever
            // weather is present.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            // In 12-hour mode the AM/PM marker goes in its own view. Otherwise that view stays
            // empty.
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            views.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);
            if (weatherEntity != null) {
                int offset = 0;
                try {
                    // The offset is in hours and is turned into milliseconds: "5.5" gives 5.5 ×
                    // 3,600,000 = 19,800,000. A null or unparseable value throws, is logged, and
                    // leaves the offset at 0.
                    offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0f * 60.0f * 1000.0f);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                // The date line is rebuilt in the location's time zone rather than the device's.
                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(offset, "HH:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, "");
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(offset, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatTime(offset, "a"));
                }
                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_widget_summary, getIconResource(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, BackgroundUtils.getBackgroundResource(weatherEntity.getCurrently().getIcon()));
                // Celsius mode rounds the source value, converts it, and rounds again. Any other
                // unit shows the rounded value with "F". Max and min come from the first daily
                // entry, so the daily list must hold at least one entry.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())));
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())));
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }
                // Clears any bitmap left in this image view from an earlier update.
                views.setImageViewBitmap(R.id.iv_background_widget, null);
                StringBuilder sb = new StringBuilder();
                // Builds text such as "(type) 35%" from probability "0.35". Without a type it
                // becomes " 35%", and a null probability gives " 0%". The cast truncates, so 0.349
                // shows 34.
                if (!WeatherUtils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                    sb.append("(").append(WeatherUtils.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                }
                try {
                    float probability;
                    sb.append(" ");
                    if (weatherEntity.getCurrently().getPrecipProbability() == null) {
                        probability = 0.0f;
                    } else {
                        probability = Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability());
                    }
                    sb.append((int) (probability * 100.0f));
                } catch (NumberFormatException e2) {
                    sb.append(" 0");
                }
                views.setTextViewText(R.id.tv_widget_chance_of_rain, sb.append("%").toString());
                // Humidity is a fraction, so 0.67 becomes "67%".
                views.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0d)) + "%");
                // 1,800,000 ms is 30 minutes. Older data is still shown while a refresh is
                // requested, and only when a network is reachable.
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000 && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                }
                bindRemoteViews(context, views, appWidgetId);
                WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            } else {
                // The check on failed IDs keeps a fetch from starting again for an address
                // whose last fetch failed.
                if (!WidgetUtils.failedAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                    // Forces the animated refresh icon on below, even before WidgetUtils reports
                    // this widget as refreshing.
                    isLoading = true;
                }
                // Placeholders fill the fields, since there is no weather to show yet.
                views.setTextViewText(R.id.tv_widget_address_name, "--");
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconResource(""));
                views.setImageViewResource(R.id.iv_default_background_widget, BackgroundUtils.getBackgroundResource(""));
                views.setTextViewText(R.id.tv_widget_temperature, "");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
                WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            }
            // These action strings are matched exactly by whatever receives them, so they must
            // stay character for character the same.
            PendingIntent nextIntent = createActionIntent(context, appWidgetId, "com.rainforecast.weatherWIDGET_NEXT");
            PendingIntent previousIntent = createActionIntent(context, appWidgetId, "com.rainforecast.weatherWIDGET_PREVIOUS");
            PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "com.rainforecast.weatherWIDGET_REFRESH");
            PendingIntent hourlyNextIntent = createActionIntent(context, appWidgetId, "com.rainforecast.weather.WIDGET_HOURLY_NEXT");
            PendingIntent dailyNextIntent = createActionIntent(context, appWidgetId, "com.rainforecast.weather.WIDGET_DAILY_NEXT");
            views.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
            // List rows don't get their own PendingIntents. Each row's fill-in intent is merged
            // into these templates.
            views.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyNextIntent);
            views.setPendingIntentTemplate(R.id.widget_daily_list, dailyNextIntent);
            // The animated icon gets an intent other than the refresh action, so taps during a
            // refresh do not send another refresh.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
            // Paging arrows only appear when more than one address is saved.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            if (WidgetUtils.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // This runs after the isRefreshing check so that a fetch started in this call
            // overrides its result.
            if (isLoading) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            Intent appIntent = new Intent(context, SettingActivity.class);
            // PendingIntents that differ only in extras are treated as the same one, so using the
            // widget ID as the action keeps each widget's settings intent distinct under request
            // code 0.
            appIntent.setAction(String.valueOf(appWidgetId));
            appIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // NEW_TASK with CLEAR_TASK clears the existing task before settings opens.
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // With FLAG_UPDATE_CURRENT an existing PendingIntent has its extras replaced with the
            // current address.
            views.setOnClickPendingIntent(R.id.ll_widget, PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Both branches end here: the empty layout or the filled one replaces the widget's views
        // in full.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Shows the date and time from the device clock, in the chosen 12 or 24 hour format. A tap
     * opens settings with the widget ID as an extra, where the filled widget passes the address
     * name instead.
     */
    public RemoteViews buildEmptyWidget(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        // The day name is placed before the date pattern taken from WeatherUtils for this context.
        views.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + WeatherUtils.getDateTimePattern(context)));
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent appIntent = new Intent(context, SettingActivity.class);
        appIntent.setAction(String.valueOf(appWidgetId));
        appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Unlike the filled widget, this intent leaves out CLEAR_TASK, so any existing task is
        // kept.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }
}
