/*
 * Draws a single-row transparent weather widget for one widget id. updateAppWidget looks up the
 * address saved for the id through a lazily created LocationWeatherLoader, loads cached weather
 * for it and fills the RemoteViews picked by selectLayout with place, date, local clock, summary,
 * icon and temperatures. Cached data at least 30 minutes old triggers requestWidgetRefresh when a
 * network is available; with no data the values show "--" and a first load is requested unless the
 * location is in failedAddressIds. A null address switches to buildNotFoundViews. Both paths end
 * in one full updateAppWidget, while refreshWidget swaps only the refresh icon and its spinner
 * through a partial update.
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
 * Gives the base class this widget's class and a row count of 1; navigator, temperatureUnit and
 * timeFormat are not declared here and come from AbstractWeatherWidget.
 */
public class WidgetTransparentProvider_5x1 extends AbstractWeatherWidget {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * The variant checks run in this order and the first to pass wins; failing all three keeps the
     * plain 5x1 layout.
     */
    public int selectLayout(Context context) {
        int layout = R.layout.view_widget_transparent_5x1;
        if (isHeightExpanded(context)) {
            layout = R.layout.view_widget_transparent_5x1_note8;
        } else if (hasMinimumHeight(context)) {
            layout = R.layout.view_widget_transparent_5x1_s8;
        } else if (isTallEnough(context)) {
            layout = R.layout.view_widget_transparent_5x1_hl;
        }
        return layout;
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Created on the first update only, then reused by every later call on this instance.
        if(navigator == null) {
            navigator = new LocationWeatherLoader();
        }
        // The widget id yields a saved address index; a null address from loadAddress selects the
        // not-found views.
        int addressIndex = WidgetUtils.getAddressIndex(context, appWidgetId);
        Address address = navigator.loadAddress(context, addressIndex, appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), selectLayout(context));
        if (address == null) {
            // The selectLayout views built above are discarded, so the final push sends the
            // not-found layout.
            remoteViews = buildNotFoundViews(context, appWidgetId);

        } else {
            // Used only when no cached weather exists, to check failedAddressIds before asking for
            // a first load.
            String locationIdKey = ApplicationModules.getAddressId(address);

            boolean isLoading = false;
            WeatherEntity data = navigator.loadWeather(context, address);
                    remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
                    // Device-zone date first; each branch below then overwrites it.
                    remoteViews.setTextViewText(R.id.tv_widget_day, formatDateLine(context, TimeZone.getDefault().getID()));

                    if (data != null) {
                        int storedOffset = 0;
                        int timeOffset;

                        // The zone's current offset is shown; the parsed offset is only used when lookup fails
                        try {
                            // Hours to milliseconds: "-3.5" gives -12,600,000 ms. A null or
                            // non-numeric offset throws first, leaving storedOffset at 0, which is
                            // UTC.
                            storedOffset = (int) (Float.parseFloat(data.getOffset()) * 60.0F * 60.0F * 1000.0F);
                            // For the device's location the default zone's current offset is used,
                            // e.g. a zone at -5 h outside daylight time gives -18,000,000 ms with
                            // no DST savings added.
                            if (address.isCurrentAddress) {
                                timeOffset = TimeZone.getDefault().getRawOffset();
                                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                                    timeOffset += TimeZone.getDefault().getDSTSavings();
                                }

                                if (storedOffset == timeOffset) {
                                    timeOffset = storedOffset;
                                }
                            } else {
                                // Other locations look up the stored zone id; an id
                                // TimeZone.getTimeZone cannot understand yields GMT, offset 0,
                                // rather than an exception.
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
                            // If the zone work throws after a good parse, the parsed offset is
                            // shown instead.
                            timeOffset = storedOffset;
                        }

                        // Redrawn with the location's zone now that the data supplies it.
                        remoteViews.setTextViewText(R.id.tv_widget_day, formatDateLine(context, data.getTimezone()));
                        remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(data.getCurrently().getSummary(), context));

                        // getIconResource, from the base, picks the drawable from the summary text
                        // and the icon code together.
                        remoteViews.setImageViewResource(R.id.iv_summary, getIconResource(
                                data.getCurrently().getSummary(),
                                data.getCurrently().getIcon()
                        ));
                        // Rounded, converted to Celsius only for unit "C", then rounded again.
                        // Other units show the rounded stored value.
                        if (temperatureUnit.equals("C")) {
                            remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(data.getCurrently().getTemperature())))));
                        } else {
                            remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round((Math.round(data.getCurrently().getTemperature())))));
                        }
                        // get(0) needs at least one daily entry; an empty daily list throws out of
                        // updateAppWidget before anything is pushed.
                        if (temperatureUnit.equals("C")) {
                            remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round((data.getDaily().getData().get(0).getTemperatureMax()))))));
                        } else {
                            remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round((data.getDaily().getData().get(0).getTemperatureMax())))));
                        }
                        if (temperatureUnit.equals("C")) {
                            remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round((data.getDaily().getData().get(0).getTemperatureMin()))))));
                        } else {
                            remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round((data.getDaily().getData().get(0).getTemperatureMin())))));
                        }
                        // The clock is shifted by timeOffset; "a" fills the marker view in 12-hour
                        // mode, and 24-hour mode empties it.
                        if (timeFormat.equals("12h")) {
                            remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timeOffset, "hh:mm"));
                            remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timeOffset, "a"));
                        } else {
                            remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timeOffset, "HH:mm"));
                            remoteViews.setTextViewText(R.id.tv_time_type, "");
                        }


                        // The age check runs first, so the network is only queried for old data;
                        // the old values are still drawn in this pass.
                        if (System.currentTimeMillis() - data.getUpdatedTime() >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                            // refresh data older than 30 minutes
                            requestWidgetRefresh(context, address);
                        }

                    } else {
                        // With no cached data, a refresh is requested unless the location's key is
                        // in failedAddressIds, and the spinner shows at once.
                        if (!WidgetUtils.failedAddressIds.contains(locationIdKey) && UtilsLib.isNetworkConnect(context)) {
                            requestWidgetRefresh(context, address);
                            isLoading = true;
                        }

                        // Placeholders take date and clock from the device's current time, put
                        // "--" in each value and show the cloudy icon.
                        remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                        remoteViews.setTextViewText(R.id.tv_summary, "--");
                        remoteViews.setTextViewText(R.id.tv_temp, "--");
                        remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                        remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                        remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                        if (timeFormat.equals("12h")) {
                            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                            remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                        } else {
                            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                            remoteViews.setTextViewText(R.id.tv_time_type, "");
                        }
                    }


                    // The refresh icon sends the refresh action tied to this widget id.
                    PendingIntent piRefresh = createActionIntent(context, appWidgetId, "com.rainforecast.weatherWIDGET_REFRESH");

                    remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, piRefresh);

                    // Tapping the spinner sends a separate "fake" action with request code 11, not
                    // the refresh action.
                    remoteViews.setOnClickPendingIntent(
                            R.id.iv_refresh_widget_animation,
                            createActionIntent(context, 11, "fake")
                    );

                    // Icon and spinner are always shown opposite each other according to
                    // WidgetUtils' refreshing flag for this id.
                    if (WidgetUtils.isRefreshing(appWidgetId)) {
                        remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                        remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
                    } else {
                        remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
                    }

                    // Comes after the flag check, so a first load requested in this pass shows the
                    // spinner even if the flag is still false.
                    if (isLoading) {
                        remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                        remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);

                    }

                    // The id as action makes each widget's settings PendingIntent distinct, since
                    // PendingIntents match on action rather than extras; with request code 0 and
                    // FLAG_UPDATE_CURRENT they would otherwise collapse into one carrying the last
                    // address.
                    Intent settingIntent = new Intent(context, SettingActivity.class);
                    settingIntent.setAction(String.valueOf(appWidgetId));
                    settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
                    settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // One full update for either path replaces the widget's whole view tree.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Not-found state on the 4x2 transparent layout rather than selectLayout's choice, with the
     * not-found label, device date and clock, "--" values and the cloudy icon, and no refresh
     * intent.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        remoteViews.setTextViewText(R.id.tv_summary, "--");
        remoteViews.setTextViewText(R.id.tv_temp, "--");
        remoteViews.setTextViewText(R.id.tv_temp_max, "--");
        remoteViews.setTextViewText(R.id.tv_temp_min, "--");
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
        // Settings gets the widget id as an extra here rather than the address name; the id as
        // action again separates the PendingIntent per widget.
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0,
                settingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        return remoteViews;
    }

    /**
     * Updates only the two refresh views' visibility via a partial update, leaving text, images
     * and click intents from the last full update in place.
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
