/*
 * Renders a five-by-two home-screen weather widget for one saved address and picks a size variant
 * of its layout from the screen height. updateAppWidget loads the widget's address and cached
 * weather through the inherited navigator, then fills the texts and icons. It wires the refresh
 * button and a whole-widget tap that opens settings, then pushes the full RemoteViews.
 * refreshWidget later flips only the refresh and spinner icons through a partial update. With no
 * address the update shows buildFallbackViews; with an address but no weather it shows dashes and
 * may start a first fetch.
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

public class WidgetTransparentProvider_5x2 extends AbstractWeatherWidget {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x2.class;
    }

    @Override
    public int getRowCount() {
        // Tells the base class the widget spans two rows; the 5x3 sibling returns three.
        return 2;
    }

    /**
     * The three height tests run in order and the first that holds wins, so a screen passing
     * several gets the note8 variant; when none holds the plain 5x2 layout stays. refreshWidget
     * and updateAppWidget both build from this, so they target the same layout.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_transparent_5x2;
        if (isHeightExpanded(context)) {
            layoutId = R.layout.view_widget_transparent_5x2_note8;
        } else if (hasMinimumHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x2_s8;
        } else if (isTallEnough(context)) {
            layoutId = R.layout.view_widget_transparent_5x2_hl;
        }
        return layoutId;
    }

    @Override
    public void refreshWidget(Context context, int widgetId) {
        // Only the two icon visibilities are set here; partiallyUpdateAppWidget merges them into
        // the views already shown and leaves the weather texts untouched.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetUtils.isRefreshing(widgetId)) {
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
        // navigator is an inherited field created on the first update and reused by later updates
        // on this instance.
        if (navigator == null) {
            navigator = new LocationWeatherLoader();
        }
        // Each widget id maps to an address slot; a null result from loadAddress sends the update
        // to the fallback layout.
        int addressIndex = WidgetUtils.getAddressIndex(context, appWidgetId);
        Address address = navigator.loadAddress(context, addressIndex, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (address == null) {
	       // The fallback builds its own 4x2 layout, so the views prepared above are dropped and
	       // none of the tap wiring below is applied.
	       views = buildFallbackViews(context, appWidgetId);
        } else {
	       // addressId is the key checked against failedAddressIds in the no-data branch.
	       String addressId = ApplicationModules.getAddressId(address);
	       // Set when a first load for this address was just started, so the spinner is shown
	       boolean refreshRequested = false;
	       WeatherEntity weatherData = navigator.loadWeather(context, address);
	       views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
	       // The date line is written in the device zone first so it is filled even without
	       // weather; with data it is overwritten below using the forecast's zone.
	       views.setTextViewText(R.id.tv_widget_day, formatDateLine(context, TimeZone.getDefault().getID()));
	       if (weatherData != null) {
	           // Stays 0 if parsing the offset throws before the first assignment.
	           int timezoneOffset = 0;
	           try {
	               // The offset is hours held as text and is turned into milliseconds: "5.5" gives
	               // 5.5 × 3,600,000 = 19,800,000 ms.
	               timezoneOffset = (int) (Float.parseFloat(weatherData.getOffset()) * 60.0F * 60.0F * 1000.0F);
	               // The device zone is used for the current location and the zone named in the
	               // weather data for any other address. In both cases that zone's offset right
	               // now, plus DST savings if daylight time is in effect, replaces the parsed
	               // value whenever they differ.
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
			    // A failure is logged and the offset keeps its last assigned value, so the clock
			    // below is still drawn.
			    DebugLog.loge(e);
			}
			views.setTextViewText(R.id.tv_widget_day, formatDateLine(context, weatherData.getTimezone()));
			views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weatherData.getCurrently().getSummary(), context));
			// Humidity arrives as a fraction: 0.63 × 100 rounds to 63 and shows as "63%".
			views.setTextViewText(R.id.tv_humidity, "" + Math.round(weatherData.getCurrently().getHumidity() * 100.0) + "%");
			views.setTextViewText(R.id.tv_uv_index, WeatherUtils.formatUvIndex(context, weatherData.getCurrently().getUvIndex()));
			views.setImageViewResource(R.id.iv_summary, getIconResource(weatherData.getCurrently().getSummary(), weatherData.getCurrently().getIcon()));
			// The moon phase and the max/min temperatures all come from the first entry of the
			// daily list, parsed from text.
			views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherData.getDaily().getData().get(0).getMoonPhase())));
			if (temperatureUnit.equals("C")) {
			    // Each temperature is rounded to whole Fahrenheit before conversion, and the
			    // Celsius result is rounded again for display.
			    views.setTextViewText(R.id.tv_temp, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.getCurrently().getTemperature()))));
			    views.setTextViewText(R.id.tv_temp_max, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax()))));
			    views.setTextViewText(R.id.tv_temp_min, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin()))));
			} else {
			    // In Fahrenheit the outer Math.round leaves the already rounded value unchanged.
			    views.setTextViewText(R.id.tv_temp, "" + Math.round(Math.round(weatherData.getCurrently().getTemperature())));
			    views.setTextViewText(R.id.tv_temp_max, "" + Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax())));
			    views.setTextViewText(R.id.tv_temp_min, "" + Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin())));
			}
			// In 12h mode the clock and the AM/PM marker go to separate views; in 24h mode the
			// marker view is blanked. Both shift by timezoneOffset, so the clock shows the
			// address's local time.
			if (timeFormat.equals("12h")) {
			    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timezoneOffset, "hh:mm"));
			    views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timezoneOffset, "a"));
			} else {
			    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timezoneOffset, "HH:mm"));
			    views.setTextViewText(R.id.tv_time_type, "");
			}

			// Builds text such as "(Rain) 35%" from a type name and a probability fraction. With
			// no type the text begins with a space, as in " 35%".
			StringBuilder precipitationBuilder = new StringBuilder();
			if (!WeatherUtils.isPrecipTypeEmpty(context, weatherData.getCurrently().getPrecipType())) {
			    precipitationBuilder.append("(").append(WeatherUtils.getPrecipTypeName(context, weatherData.getCurrently().getPrecipType())).append(")");
			}
			try {
			    // A null probability counts as "0", and unparseable text is caught below and
			    // written as 0, so the view always ends in a number and "%".
			    String value = weatherData.getCurrently().getPrecipProbability() == null ? "0" : weatherData.getCurrently().getPrecipProbability();
			    precipitationBuilder.append(" ").append((int) (Float.parseFloat(value) * 100));
			} catch (NumberFormatException e) {
			    precipitationBuilder.append(" 0");
			}
			precipitationBuilder.append("%");
			views.setTextViewText(R.id.tv_rain_probability, precipitationBuilder.toString());

			views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherData.getCurrently().getWindSpeed()));
			// Cached data that is 30 minutes old or more (30 × 60 × 1000 = 1,800,000 ms) starts a
			// background refresh when a network is connected, and the stale values stay on screen
			// until then.
			if (System.currentTimeMillis() - weatherData.getUpdatedTime() >= 30 * 60 * 1000 && UtilsLib.isNetworkConnect(context)) {
			    requestWidgetRefresh(context, address);
			}
	       } else {
	           // No request is made when the last fetch for this address failed, so repeated
	           // updates don't start duplicate fetches.
	           if (!WidgetUtils.failedAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
	               requestWidgetRefresh(context, address);
	               // Records that a fetch started in this pass, so the spinner is forced on below.
	               refreshRequested = true;
	           }
	           // Without weather the date and clock come from the device's clock in the default
	           // zone rather than an address zone.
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
	       // The refresh button sends the widget-refresh action for this widget id.
	       PendingIntent pendingRefreshIntent = createActionIntent(context, appWidgetId, "com.rainforecast.weatherWIDGET_REFRESH");
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefreshIntent);
            // The spinner gets its own intent with a different action, so tapping it does not send
            // the refresh action.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            if (WidgetUtils.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // This runs after the isRefreshing check, so a fetch started in this pass shows the
            // spinner whatever isRefreshing returned.
            if (refreshRequested) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent intent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action keeps each widget's intent distinct, because
            // PendingIntent matching compares actions but not extras. Otherwise all widgets would
            // share one request-code-0 PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its
            // location extra.
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET",address.getFormatted_address());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent intentRemote = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, intentRemote);
        }
	   
        // A full update replaces everything shown, for both the normal and the fallback views.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Used when the address can't be loaded. It shows a not-found label, dashes for every value
     * and the device's date and time on the 4x2 layout regardless of screen height. Unlike the
     * normal path it passes the widget id as an extra, omits FLAG_ACTIVITY_CLEAR_TASK and wires no
     * refresh button.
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
