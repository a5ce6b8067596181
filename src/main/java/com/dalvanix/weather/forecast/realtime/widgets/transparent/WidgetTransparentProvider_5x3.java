/*
 * Renders a five-by-three home-screen weather widget for one saved address, with the same
 * current-conditions block as the 5x2 widget plus a daily list. updateAppWidget loads the address
 * and cached weather through the inherited navigator and fills texts and icons. When data exists
 * it calls bindRemoteViews and then notifies through WeatherUtils that the widget's data changed.
 * It then wires refresh, daily-list and settings taps and pushes a full update, while
 * refreshWidget later toggles only the refresh and spinner icons. A missing address routes to
 * buildFallbackViews; missing weather shows dashes and may start one fetch.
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

public class WidgetTransparentProvider_5x3 extends AbstractWeatherWidget {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x3.class;
    }

    @Override
    public int getRowCount() {
        // Tells the base class the widget spans three rows.
        return 3;
    }

    /**
     * The height checks run in order and the first match wins: note8, then s8, then hl, with the
     * plain 5x3 layout when none match. Both update paths call this, so partial updates land on
     * the same layout as full ones.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_transparent_5x3;
        if( isHeightExpanded(context) ) {
            layoutId = R.layout.view_widget_transparent_5x3_note8;
        } else if( hasMinimumHeight(context) ) {
            layoutId = R.layout.view_widget_transparent_5x3_s8;
        } else if( isTallEnough(context) ) {
            layoutId = R.layout.view_widget_transparent_5x3_hl;
        }
        return layoutId;
    }

    @Override
    public void refreshWidget(Context context, int widgetId) {
        // Only the refresh and spinner visibilities change here; partiallyUpdateAppWidget keeps
        // the rest of what is shown, including the daily list.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if( WidgetUtils.isRefreshing(widgetId) ) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, views);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The inherited navigator is created on first use and reused by later updates on this
        // instance.
        if (navigator == null) navigator = new LocationWeatherLoader();
        int addressIndex = WidgetUtils.getAddressIndex(context, appWidgetId);
        // A null address means nothing could be resolved for this widget's slot, which sends the
        // update to the fallback layout.
        Address address = navigator.loadAddress(context, addressIndex, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (address == null) {
            // The fallback replaces the views built above with its own 4x2 layout and skips all
            // tap wiring below, the daily-list template included.
            views = buildFallbackViews(context, appWidgetId);
        } else {
            WeatherEntity weatherData;
            // addressId is only read by the failedAddressIds check when weather is missing.
            String addressId = ApplicationModules.getAddressId(address);
            // Set when a first load for this address was just started, so the spinner is shown
            boolean refreshRequested = false;
            weatherData = navigator.loadWeather(context, address);
            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // The device-zone date is written first so the line is filled without weather; it is
            // replaced below by the forecast zone's date when data exists.
            views.setTextViewText(R.id.tv_widget_day, formatDateLine(context, TimeZone.getDefault().getID()));
            if (weatherData != null) {
                // Remains 0 if parsing the offset throws before any assignment.
                int timezoneOffset = 0;
                try {
                    // Hours stored as text become milliseconds; for example "-3" gives -3 ×
                    // 3,600,000 = -10,800,000 ms.
                    timezoneOffset = (int) (Float.parseFloat(weatherData.getOffset()) * 60.0F * 60.0F * 1000.0F);
                    // The current location uses the device zone and other addresses use the zone
                    // named in the weather data. That zone's offset right now, including DST
                    // savings when daylight time is in effect, overwrites the parsed value
                    // whenever the two differ.
                    if (address.isCurrentAddress) {
                        TimeZone tz = TimeZone.getDefault();
                        int raw = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            raw += tz.getDSTSavings();
                        }
                        if (timezoneOffset != raw) {
                            timezoneOffset = raw;
                        }
                    } else {
                        TimeZone timeZone = TimeZone.getTimeZone(weatherData.getTimezone());
                        int raw = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            raw += timeZone.getDSTSavings();
                        }
                        if (timezoneOffset != raw) {
                            timezoneOffset = raw;
                        }
                    }
                } catch (Exception e) {
                    // Errors are logged and the offset keeps its last assigned value, so the clock
                    // is still drawn.
                    DebugLog.loge(e);
                }
                views.setTextViewText(R.id.tv_widget_day, formatDateLine(context, weatherData.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weatherData.getCurrently().getSummary(), context));
                // Humidity is a fraction scaled to percent: 0.8 becomes "80%".
                views.setTextViewText(R.id.tv_humidity, "" + Math.round(weatherData.getCurrently().getHumidity() * 100.0) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.formatUvIndex(context, weatherData.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_summary, getIconResource(weatherData.getCurrently().getSummary(), weatherData.getCurrently().getIcon()));
                // The moon phase and the day's max/min temperatures are read from the first daily
                // entry, parsed from text.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherData.getDaily().getData().get(0).getMoonPhase())));
                if (temperatureUnit.equals("C")) {
                    // Each reading is rounded to whole Fahrenheit, converted, and the Celsius
                    // result rounded again for display.
                    views.setTextViewText(R.id.tv_temp, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    // In Fahrenheit the second Math.round does not change the already rounded
                    // value.
                    views.setTextViewText(R.id.tv_temp, "" + Math.round(Math.round(weatherData.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_temp_max, "" + Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax())));
                    views.setTextViewText(R.id.tv_temp_min, "" + Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin())));
                }
                // In 12h mode the clock and the AM/PM marker fill separate views; in 24h mode the
                // marker is emptied. timezoneOffset shifts both to the address's local time.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timezoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timezoneOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timezoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // Produces text such as "(Snow) 60%", or " 60%" with a leading space when the
                // precipitation type is empty.
                StringBuilder sRainSnowText = new StringBuilder();
                if (!WeatherUtils.isPrecipTypeEmpty(context, weatherData.getCurrently().getPrecipType())) {
                    sRainSnowText.append("(").append(WeatherUtils.getPrecipTypeName(context, weatherData.getCurrently().getPrecipType())).append(")");
                }
                try {
                    // A null probability is read as "0", and unparseable text falls into the catch
                    // below as 0, so the text always ends with a number and "%".
                    String value = weatherData.getCurrently().getPrecipProbability() == null ? "0" : weatherData.getCurrently().getPrecipProbability();
                    sRainSnowText.append(" ").append((int) (Float.parseFloat(value) * 100));
                } catch (NumberFormatException e) {
                    sRainSnowText.append(" 0");
                }
                sRainSnowText.append("%");
                views.setTextViewText(R.id.tv_rain_probability, sRainSnowText.toString());
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherData.getCurrently().getWindSpeed()));
                // Data 30 minutes old or more (1,800,000 ms) triggers a background refresh only
                // when a network is connected; the cached values stay shown until it completes.
                if (System.currentTimeMillis() - weatherData.getUpdatedTime() >= 30 * 60 * 1000) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        requestWidgetRefresh(context, address);
                    }
                }

                // Runs only when weather exists, after the current-conditions fields are set and
                // before the change notification.
                bindRemoteViews(context, views, appWidgetId);
                WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            } else {
                // This is skipped while this address's last fetch failed, so repeated updates don't
                // start duplicate fetches.
                if (!WidgetUtils.failedAddressIds.contains(addressId)) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        requestWidgetRefresh(context, address);
                        // Marks that this pass started a fetch, so the spinner is forced visible
                        // further down.
                        refreshRequested = true;
                    }
                }
                // Without weather the date and clock use the device's clock and default zone.
                views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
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
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            PendingIntent pendingRefreshIntent = createActionIntent(context, appWidgetId, "com.rainforecast.weatherWIDGET_REFRESH");
            // Daily-list taps carry the WIDGET_DAILY_NEXT action for this widget id.
            PendingIntent pendingDailyIntent = createActionIntent(context, appWidgetId, "com.rainforecast.weather.WIDGET_DAILY_NEXT");
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefreshIntent);
            // Item clicks in a collection view are filled into this template, so each row's
            // fill-in intent merges with the daily action.
            views.setPendingIntentTemplate(R.id.widget_daily_list, pendingDailyIntent);
            // The spinner has a separate intent with a different action, so tapping it does not
            // send the refresh action.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            if (WidgetUtils.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // Checked after isRefreshing so a fetch started in this pass always shows the spinner.
            if (refreshRequested) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent intent = new Intent(context, SettingActivity.class);
            // The widget id as action keeps each widget's settings intent distinct, since
            // PendingIntent matching ignores extras. Without it, widgets would share one
            // request-code-0 PendingIntent whose location extra FLAG_UPDATE_CURRENT overwrites.
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET",address.getFormatted_address());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent intentRemote = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, intentRemote);

        }
        // The full update replaces everything shown, whether normal or fallback views were built.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds the not-found state on the 4x2 layout regardless of screen height: a
     * location-not-found label, dashes for all values, and the device's date and time. The
     * settings tap passes the widget id as an extra instead of an address and omits
     * FLAG_ACTIVITY_CLEAR_TASK. No refresh or daily-list intents are set.
     */
    public RemoteViews buildFallbackViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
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
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intentRemote = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, intentRemote);
        return views;
    }
}
