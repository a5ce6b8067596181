/*
 * Builds the 5x4 transparent weather widget: current conditions for the widget's address, the
 * local time there, and two list areas for hourly and daily rows. updateAppWidget resolves the
 * address through the inherited navigator and loads its weather. It then either fills every field
 * or shows placeholders and may request a refresh; with no address it substitutes buildErrorViews.
 * It wires click intents for refresh, the hourly and daily list templates and opening
 * SettingActivity, then pushes the whole view. refreshWidget is the light path that only swaps the
 * refresh icon and its animation by a partial update.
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
 * navigator, temperatureUnit and timeFormat are not declared here and come from the superclass.
 */
public class WidgetTransparentProvider_5x4 extends AbstractWeatherWidget {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }


    /**
     * Picks the layout by height. The three checks run in order and the first that holds wins:
     * expanded height gives the note8 layout, then minimum height the s8 layout, then tall enough
     * the hl layout. If none holds, the plain 5x4 layout is used.
     */
    public int selectLayout(Context context) {
        int selectedLayout = R.layout.view_widget_transparent_5x4;

        if(isHeightExpanded(context)) {
            selectedLayout = R.layout.view_widget_transparent_5x4_note8;
        } else if(hasMinimumHeight(context)) {
            selectedLayout = R.layout.view_widget_transparent_5x4_s8;
        } else if(isTallEnough(context)) {
            selectedLayout = R.layout.view_widget_transparent_5x4_hl;
        }
        return  selectedLayout;
    }

    @Override
    public void refreshWidget(Context context, int widgetId) {
        // Only the two refresh icons are set. partiallyUpdateAppWidget merges these actions into
        // the shown widget, so text and intents from the last full update stay. It uses the same
        // selectLayout choice as the full update.
        RemoteViews rv = new RemoteViews(context.getPackageName(), selectLayout(context));
        if (WidgetUtils.isRefreshing(widgetId)) {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, rv);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        // Created on first use and reused by later updates through this provider instance.
        if (navigator == null) {
            navigator = new LocationWeatherLoader();
        }

        // Load address
        Address address = navigator.loadAddress(context, WidgetUtils.getAddressIndex(context, appWidgetId), appWidgetId);

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), selectLayout(context));

        // Without an address the selected layout is dropped for the 4x2 error layout, and none of
        // the refresh or list intents below are set.
        if (address == null) {
            views = buildErrorViews(context, appWidgetId);
        } else {

            // Set only when a refresh is requested for missing weather. It forces the spinner on
            // further down, whatever isRefreshing says.
            boolean locationIsLoading = false;
            final String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weather = navigator.loadWeather(context, address);

            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            views.setTextViewText(R.id.tv_widget_day, formatDateLine(context, TimeZone.getDefault().getID()));
            if (weather != null) {
                // Stays 0 if the parse below fails, so the catch then shows the time at offset 0.
                int offsetFromData = 0;
                int timeZoneOffset;
                try {
                    // The offset arrives as hours in a string and becomes milliseconds: "5.5"
                    // gives 5.5 × 3,600,000 = 19,800,000.
                    offsetFromData = (int) (Float.parseFloat(weather.getOffset()) * 60.0F * 60.0F * 1000.0F);
                    // The current location uses the device zone, and a saved location uses the
                    // zone named by the weather data. Each adds DST savings while that zone is in
                    // daylight time: a raw +1 h plus 1 h of DST gives 7,200,000 ms.
                    if (address.isCurrentAddress){
                        timeZoneOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
                            timeZoneOffset += TimeZone.getDefault().getDSTSavings();
                        if (offsetFromData == timeZoneOffset)
                            timeZoneOffset = offsetFromData;
                    }else {
                        // An unknown zone id yields GMT, so the offset computed from it is 0.
                        TimeZone timeZone = TimeZone.getTimeZone(weather.getTimezone());
                        timeZoneOffset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime()))
                            timeZoneOffset += timeZone.getDSTSavings();
                        if (offsetFromData == timeZoneOffset)
                            timeZoneOffset = offsetFromData;
                    }
                }
                catch (Exception e) {
                    // Fall back to the offset reported with the weather data
                    DebugLog.loge(e);
                    timeZoneOffset = offsetFromData;
                }

                views.setTextViewText(R.id.tv_widget_day, formatDateLine(context, weather.getTimezone()));

                views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weather.getCurrently().getSummary(), context));
                // Humidity arrives as a fraction: 0.634 becomes 63%.
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity()*100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.formatUvIndex(context,
                        weather.getCurrently().getUvIndex()));

                views.setImageViewResource(R.id.iv_summary, getIconResource(
                        weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
                // Reads the first daily entry, so the daily data must hold at least one day and
                // its moon phase must parse as a double. Neither failure is caught here.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(
                        Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));

                // Temperature
                if (temperatureUnit.equals("C")) {
                    // The value is rounded before conversion and the result rounded again: 71.6
                    // becomes 72, then the converted value is rounded.
                    views.setTextViewText(R.id.tv_temp,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0)
                                    .getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0)
                                    .getTemperatureMin())))));
                } else {
                    // The C branch converts these values, so they are in Fahrenheit and are shown
                    // rounded to whole degrees: 71.5 gives 72.
                    views.setTextViewText(R.id.tv_temp,
                            String.valueOf(Math.round(Math.round(weather.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max,
                            String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0)
                                    .getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min,
                            String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0)
                                    .getTemperatureMin()))));
                }

                // timeFormat
                if (timeFormat.equals("12h")) {
                    // The time uses the location offset worked out above, not the device zone. The
                    // 12h format splits the digits and the AM/PM marker into two views.
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timeZoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timeZoneOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timeZoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // Rain probability
                StringBuilder sb = new StringBuilder();
                // The precipitation label is added in parentheses only when there is a type.
                if(!WeatherUtils.isPrecipTypeEmpty(context, weather.getCurrently().getPrecipType())) {
                    sb.append("(").append(WeatherUtils.getPrecipTypeName(context, weather.getCurrently().getPrecipType())).append(")");
                }
                try {
                    // The probability is a fraction string, and null counts as "0". The int cast
                    // truncates, so "0.456" shows 45. The text reads "(type) 45%", or " 45%" with
                    // a leading space when there is no type.
                    sb.append(" ")
                            .append((int) (Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" :
                                    weather.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    // An unparseable probability shows 0 rather than failing the whole update.
                    sb.append(" 0");
                }
                views.setTextViewText(R.id.tv_rain_probability, sb + "%");


                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weather.getCurrently().getWindSpeed()));

                // Update / reload weather data after 30 minutes current weather
                if ((System.currentTimeMillis() - weather.getUpdatedTime()) >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                }
                // List bindings and the data-change notice happen only when weather exists. The
                // placeholder path does not call them.
                bindRemoteViews(context, views, appWidgetId);
                WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
                WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            } else {
                // Requests the weather unless this address's last fetch failed;
                // locationIsLoading then keeps the spinner showing.
                if (!WidgetUtils.failedAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                    locationIsLoading = true;
                }
                // Placeholder date and times use the device clock, since no location offset is
                // known without weather data.
                views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(),
                        "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(),
                            "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(),
                            "a"));

                } else {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(),
                            "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            PendingIntent refreshWeatherPi = createActionIntent(context, appWidgetId,
                    "com.rainforecast.weatherWIDGET_REFRESH");
            PendingIntent nextHourlyPi = createActionIntent(context, appWidgetId,
                    "com.rainforecast.weather.WIDGET_HOURLY_NEXT");
            PendingIntent nextDailyPi = createActionIntent(context, appWidgetId,
                    "com.rainforecast.weather.WIDGET_DAILY_NEXT");

            // Only the static refresh icon sends the refresh action. The animated icon shown
            // during a refresh gets its own intent below, with id 11 and action "fake".
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshWeatherPi);

            // PendingIntent templates for the hourly and daily list items
            views.setPendingIntentTemplate(R.id.widget_hourly_list, nextHourlyPi);
            // When a row is tapped, its fill-in extras are merged into these templates. A tap on a
            // daily row therefore carries the WIDGET_DAILY_NEXT action.
            views.setPendingIntentTemplate(R.id.widget_daily_list, nextDailyPi);

            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation,
                    createActionIntent(context, 11, "fake"));

            // Order matters: this sets the icons from the refresh state, and the locationIsLoading
            // check after it may switch them back to the spinner.
            if (WidgetUtils.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            if (locationIsLoading) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Clicking the widget opens SettingActivity
            final Intent initIntent = new Intent(context, SettingActivity.class);

            // Using the widget id as the action makes each widget's intent distinct, because
            // PendingIntent matching ignores extras. Without it, request code 0 with
            // FLAG_UPDATE_CURRENT would leave all widgets sharing one intent carrying the latest
            // location extra.
            initIntent.setAction(String.valueOf(appWidgetId));

            initIntent
                    .putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());

            // CLEAR_TASK together with NEW_TASK clears any existing task of the activity before it
            // starts.
            initIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            final PendingIntent weatherIntent = PendingIntent.getActivity(
                    context, 0, initIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, weatherIntent);
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Shows the location-not-found label and placeholders in the 4x2 layout, whatever the widget's
     * size. Times come from the device clock.
     */
    public RemoteViews buildErrorViews(Context context, int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.view_widget_transparent_4x2);

        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(),
                "EEEE, MMMM dd"));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setTextViewText(R.id.tv_wind, "--");
        views.setTextViewText(R.id.tv_rain_probability, "--");
        views.setTextViewText(R.id.tv_humidity, "--");
        views.setTextViewText(R.id.tv_uv_index, "--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(),
                    "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(),
                    "a"));

        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(),
                    "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }

        final Intent initIntent = new Intent(context, SettingActivity.class);
        initIntent.setAction(String.valueOf(appWidgetId));
        // Unlike the normal path, this intent carries the widget id instead of the location and
        // omits CLEAR_TASK.
        initIntent.putExtra("appWidgetId", appWidgetId);
        initIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent weatherIntent = PendingIntent.getActivity(
                context, 0, initIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The only click handler on the error view: no refresh or list intents are set here.
        views.setOnClickPendingIntent(R.id.rl_widget, weatherIntent);
        return views;
    }
}
