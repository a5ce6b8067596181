/*
 * Builds the views for a one-row transparent weather widget and pushes them through
 * AppWidgetManager. updateAppWidget loads the widget's address and weather with the navigator
 * loader and fills in the date, summary, icon, temperatures and a clock shifted to the location's
 * time zone. It asks for a new fetch when data is at least 30 minutes old or missing, and sets up
 * the refresh buttons and the tap that opens SettingActivity. With no address it uses
 * createFallbackViews instead, and refreshWidget only switches between the static and animated
 * refresh icons through a partial update. Units, clock format and the loader come from fields not
 * declared here.
 */
package com.dalvanix.weather.forecast.realtime.widgets.transparent;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.dalvanix.weather.forecast.realtime.activities.SettingActivity;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.utils.TimeFormatter;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.widgets.LocationWeatherLoader;
import com.dalvanix.weather.forecast.realtime.widgets.WidgetUtils;
import com.dalvanix.weather.forecast.realtime.widgets.base.AbstractWeatherWidget;
import com.rainforecast.weather.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_4x1 extends AbstractWeatherWidget {

  @Override
  public Class getWidgetClass() {
    return WidgetTransparentProvider_4x1.class;
  }

  @Override
  public int getRowCount() {
    // The widget shows a single row.
    return 1;
  }

  public int getLayoutId(Context context) {
    // The checks run from largest to smallest size, so the first match wins; a context passing
    // several gets the note8 layout.
    if (isHeightExpanded(context)) {
      return R.layout.view_widget_transparent_4x1_note8;
    }
    if (hasMinimumHeight(context)) {
      return R.layout.view_widget_transparent_4x1_s8;
    }
    if (isTallEnough(context)) {
      return R.layout.view_widget_transparent_4x1_hl;
    }
    return R.layout.view_widget_transparent_4x1;
  }

  @Override
  public void refreshWidget(Context context, int widgetId) {
    // Only the refresh icon state is set here, and the partial update keeps the rest of the
    // widget's view.
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
    // The animated icon replaces the static one while WidgetUtils reports this widget as
    // refreshing.
    if (WidgetUtils.isRefreshing(widgetId)) {
      remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
      remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
    } else {
      remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
      remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
    }
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    // A partial update merges these visibility changes into the current view instead of replacing
    // the whole layout.
    manager.partiallyUpdateAppWidget(widgetId, remoteViews);
  }

  @Override
  public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
    // The loader is created on first use and then reused by later updates.
    if (navigator == null) {
      navigator = new LocationWeatherLoader();
    }

    int addressIndex = WidgetUtils.getAddressIndex(context, widgetId);
    Address address = navigator.loadAddress(context, addressIndex, widgetId);
    RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
    // This date line uses the device time zone; it is discarded when the address is null, because
    // the fallback views replace these views.
    views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
    if (address == null) {
      // No address could be loaded, so the location-not-found layout is used.
      views = createFallbackViews(context, widgetId);
    } else {
      // Set when a refresh was requested here, to show the refresh animation
      boolean requestUpdateLocation = false;
      String addressId = ApplicationModules.getAddressId(address);
      WeatherEntity entity = navigator.loadWeather(context, address);
      views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
      if (entity != null) {
        // Starts at 0 so the catch block still has a value if the offset string fails to parse.
        int offset = 0;
        int realOffset;
        try {
          // Timezone
          offset = (int) (Float.parseFloat(entity.getOffset()) * 60 * 60 * 1000);
          // Use the offset of the time zone, which takes daylight savings into account
          if (address.isCurrentAddress) {
            // For the current address, the device time zone is used
            realOffset = TimeZone.getDefault().getRawOffset();
            // Raw offset plus DST savings while daylight time applies: raw 3,600,000 ms with
            // 3,600,000 ms savings gives 7,200,000 ms.
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
              realOffset += TimeZone.getDefault().getDSTSavings();
            }
            if (offset == realOffset) {
              realOffset = offset;
            }
          } else {
            // Otherwise the time zone of the weather data is used
            TimeZone timeZone = TimeZone.getTimeZone(entity.getTimezone());
            // TimeZone.getTimeZone falls back to GMT for an unknown id, so an unrecognised zone
            // gives a zero offset.
            realOffset = timeZone.getRawOffset();
            if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
              realOffset += timeZone.getDSTSavings();
            }
            if (offset == realOffset) {
              realOffset = offset;
            }
          }
        } catch (Exception e) {
          DebugLog.loge(e);
          // On any failure the clock uses the parsed data offset, or 0 if parsing itself failed.
          realOffset = offset;
        }
        // The date shown for the weather uses the entity's own time zone, replacing the
        // device-zone date set earlier.
        views.setTextViewText(R.id.tv_widget_day,
            formatDateLine(context, entity.getTimezone()));
        views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(entity.getCurrently()
            .getSummary(), context));
        views.setImageViewResource(R.id.iv_summary, getIconResource(entity.getCurrently().getSummary(),
            entity.getCurrently().getIcon()));
        //set temperature unit
        if (temperatureUnit.equals("C")){
          // Today's high and low come from the first daily entry, so the daily list must hold at
          // least one entry; for Celsius, values are rounded before conversion and rounded again.
          views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getCurrently().getTemperature())))));
          views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMax())))));
          views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMin())))));
        } else {
          views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(entity.getCurrently().getTemperature()))));
          views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(entity.getDaily().getData().get(0).getTemperatureMax()))));
          views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(entity.getDaily().getData().get(0).getTemperatureMin()))));
        }
        //set time format
        if (timeFormat.equals("12h")) {
          // The 12-hour clock puts the time and the AM/PM marker in separate views; the 24-hour
          // branch clears the marker view.
          views.setTextViewText(R.id.tv_time, TimeFormatter
              .formatTime(realOffset, "hh:mm"));
          views.setTextViewText(R.id.tv_time_type, TimeFormatter
              .formatTime(realOffset, "a"));
        } else {
          views.setTextViewText(R.id.tv_time, TimeFormatter
              .formatTime(realOffset, "HH:mm"));
          views.setTextViewText(R.id.tv_time_type, "");
        }
        // Refresh weather data older than 30 minutes when the network is on
        if (System.currentTimeMillis() - entity.getUpdatedTime() >= 1800000L
            && UtilsLib.isNetworkConnect(context)) {
          // Data is stale once 1,800,000 ms (30 minutes) have passed since getUpdatedTime, so data
          // 31 minutes old with a network connection triggers a refresh.
          requestWidgetRefresh(context, address);
        }
      } else {
        requestUpdateLocation = false;
        // Request the update when the network is on and pending addresses list doesn't contain current address
        if (!WidgetUtils.failedAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
          // Addresses in failedAddressIds are not requested again, so an address that keeps
          // failing is not fetched on every update.
          requestUpdateLocation = true;
          requestWidgetRefresh(context, address);
        }
        views.setTextViewText(R.id.tv_widget_day, formatDateLine(context,
            TimeZone.getDefault().getID()));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        //set time format
        if (timeFormat.equals("12h")) {
          // Without weather data the clock falls back to the device's current time.
          views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(),
              "hh:mm"));
          views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
          views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(),
              "HH:mm"));
          views.setTextViewText(R.id.tv_time_type, "");
        }
      }
      // Refresh intent
      views.setOnClickPendingIntent(R.id.iv_refresh_widget, createActionIntent(context, widgetId,
          "com.rainforecast.weatherWIDGET_REFRESH"));
      // Refresh intent (just fake for animation)
      views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context,
          11, "fake"));
      // Check if the widget is refreshing or not
      if (WidgetUtils.isRefreshing(widgetId)) {
        // The refresh icons mirror WidgetUtils.isRefreshing, as refreshWidget does.
        views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      } else {
        views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
        views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
      }
      if (requestUpdateLocation) {
        // A fetch just started here shows the animation even before WidgetUtils reports this
        // widget as refreshing.
        views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      }
      // Open application intent
      Intent appIntent = new Intent(context, SettingActivity.class);
      // Use the widget ID as the action identifier
      appIntent.setAction(String.valueOf(widgetId));
      // The activity receives the formatted address of the tapped widget.
      appIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
      appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
          | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      // Request code 0 is shared by all widgets, but the per-widget action makes the intents
      // differ, so FLAG_UPDATE_CURRENT replaces only this widget's extras.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent,
          PendingIntent.FLAG_UPDATE_CURRENT);
      views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
    }
    // A full update replaces every view of the widget, unlike the partial update in refreshWidget.
    appWidgetManager.updateAppWidget(widgetId, views);
  }

  public RemoteViews createFallbackViews(Context context, int widgetId) {
    // The fallback always uses the 4x2 layout, whatever getLayoutId would return.
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
    views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
    // Without location data the date line is formatted from the device clock as weekday, month
    // name and two-digit day.
    views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
    views.setTextViewText(R.id.tv_summary, "--");
    views.setTextViewText(R.id.tv_temp, "--");
    views.setTextViewText(R.id.tv_temp_max, "--");
    views.setTextViewText(R.id.tv_temp_min, "--");
    views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
    if (timeFormat.equals("12h")) {
      views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(),
          "hh:mm"));
      views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
    } else {
      views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
      views.setTextViewText(R.id.tv_time_type, "");
    }
    // Open application intent
    Intent appIntent = new Intent(context, SettingActivity.class);
    appIntent.setAction(String.valueOf(widgetId));
    // The widget id is sent as an extra here, while the normal path sends the address name
    // instead.
    appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    // Unlike the normal tap intent, this one omits FLAG_ACTIVITY_CLEAR_TASK.
    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
    return views;
  }

}
