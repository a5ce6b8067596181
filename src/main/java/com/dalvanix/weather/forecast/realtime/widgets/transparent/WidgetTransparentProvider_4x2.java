/*
 * Renders a 4x2 weather home-screen widget from a saved address and its cached weather, fills a
 * RemoteViews and pushes it through AppWidgetManager. updateAppWidget loads the address for the
 * widget's stored index through the inherited navigator, then takes one of three paths: no address
 * gives buildErrorViews, cached weather fills every field, and missing weather shows dashes while
 * a fetch is requested. refreshWidget only switches between the refresh icon and its animated
 * twin, based on the per-widget refreshing state in WidgetUtils. The fields temperatureUnit,
 * timeFormat and navigator come from the base class.
 */
package com.dalvanix.weather.forecast.realtime.widgets.transparent;

import android.app.AlarmManager;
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

public class WidgetTransparentProvider_4x2 extends AbstractWeatherWidget {

	@Override
	public Class getWidgetClass() {
		return WidgetTransparentProvider_4x2.class;
	}

	@Override
	public int getRowCount() {
		return 2;
	}

	/**
	 * Tests the inherited size predicates in order and the first true one wins, so a context that
	 * passes isHeightExpanded gets the note8 layout even if the later checks would also pass; when
	 * none pass, the base layout is kept.
	 */
	public int chooseLayout(Context context) {
		int layout = R.layout.view_widget_transparent_4x2;
		if (isHeightExpanded(context)) {
			layout = R.layout.view_widget_transparent_4x2_note8;
		} else if (hasMinimumHeight(context)) {
			layout = R.layout.view_widget_transparent_4x2_s8;
		} else if (isTallEnough(context)) {
			layout = R.layout.view_widget_transparent_4x2_hl;
		}
		return layout;
	}

	/**
	 * Swaps only the two refresh icons, keeping exactly one of the static icon and its animated
	 * twin visible according to WidgetUtils.isRefreshing for this id. partiallyUpdateAppWidget
	 * merges these changes into the views already shown, so the weather text set by
	 * updateAppWidget stays in place.
	 */
	@Override
	public void refreshWidget(Context ctx, int appWidgetId) {
		RemoteViews rv = new RemoteViews(ctx.getPackageName(), chooseLayout(ctx));
		if (WidgetUtils.isRefreshing(appWidgetId)) {
			rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
			rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
		} else {
			rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
			rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
		appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rv);
	}

	@Override
	public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// Set only when this call itself starts a fetch for missing weather; later it forces the
		// spinner on even if WidgetUtils.isRefreshing still reports false.
		boolean isRefresh = false;
		// The loader is created on the first update and reused by later calls.
		if (navigator == null) {
			navigator = new LocationWeatherLoader();
		}
		int locationIndex = WidgetUtils.getAddressIndex(context, appWidgetId);
		Address address = navigator.loadAddress(context, locationIndex, appWidgetId);
		// If the address turns out missing, this instance is discarded in favour of
		// buildErrorViews.
		RemoteViews rv = new RemoteViews(context.getPackageName(), chooseLayout(context));
		if (address == null) {
			rv = buildErrorViews(context, appWidgetId);
		} else {
			// Key looked up in WidgetUtils.failedAddressIds when no weather is cached.
			String addressId = ApplicationModules.getAddressId(address);
			int timeOffset = 0;
			WeatherEntity weatherEntity = navigator.loadWeather(context, address);
			rv.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
			// Provisional date line in the device zone; it is replaced below by the location's
			// zone when weather exists, or by a plain device-time date when it does not.
			rv.setTextViewText(R.id.tv_widget_day, formatDateLine(context, TimeZone.getDefault().getID()));
			if (weatherEntity != null) {
				try {
					// getOffset is in hours, e.g. "5.5" gives 5.5 * 3,600,000 = 19,800,000 ms.
					// Both branches below then set timeOffset to the zone's current offset, so the
					// parsed value survives only if a later step throws; if parsing itself fails,
					// timeOffset stays 0.
					timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
					// Current-location addresses use the device zone, others the zone id stored
					// with the weather; DST savings are added when now falls in daylight time,
					// e.g. a +1h zone in summer gives 3,600,000 + 3,600,000 = 7,200,000 ms.
					if (address.isCurrentAddress) {
						int rawOffset = TimeZone.getDefault().getRawOffset();
						if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
							rawOffset += TimeZone.getDefault().getDSTSavings();
						}
						if (timeOffset != rawOffset) {
							timeOffset = rawOffset;
						}
					} else {
						TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
						int rawOffset = timeZone.getRawOffset();
						if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
							rawOffset += timeZone.getDSTSavings();
						}
						if (timeOffset != rawOffset) {
							timeOffset = rawOffset;
						}
					}
				} catch (Exception e) {
					DebugLog.loge(e);
				}

				rv.setTextViewText(R.id.tv_widget_day, formatDateLine(context, weatherEntity.getTimezone()));
				rv.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
				// Humidity arrives as a fraction: 0.63 becomes 63.0, rounds to 63 and shows as
				// "63%".
				rv.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
				rv.setTextViewText(R.id.tv_uv_index, WeatherUtils.formatUvIndex(context, weatherEntity.getCurrently().getUvIndex()));
				rv.setImageViewResource(R.id.iv_summary, getIconResource(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
				// Daily entry 0 supplies the moon phase here and the day's max and min below; the
				// phase is a string parsed to double.
				rv.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
				if (temperatureUnit.equals("C")) {
					// The temperature is rounded before fahrenheitToCelsius and again after, so the
					// conversion always starts from a whole number.
					rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
					rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
					rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
				} else {
					// Temperatures are in Fahrenheit and are shown unconverted as whole numbers,
					// e.g. 71.6 shows as 72.
					rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
					rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
					rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
				}
				// The clock is formatted from the offset computed above, so a remote address shows
				// its own local time; "12h" splits it into hh:mm plus an AM/PM marker, and any
				// other setting uses HH:mm with an empty marker.
				if (timeFormat.equals("12h")) {
					rv.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timeOffset, "hh:mm"));
					rv.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timeOffset, "a"));
				} else {
					rv.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timeOffset, "HH:mm"));
					rv.setTextViewText(R.id.tv_time_type, "");
				}
				// Builds text such as "(Rain) 40%" from the precipitation type and probability;
				// with no type it reads " 40%".
				StringBuilder precipitationBuilder = new StringBuilder();
				if (!WeatherUtils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
					precipitationBuilder.append("(").append(WeatherUtils.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType())).append(")");
				}
				try {
					precipitationBuilder.append(" ");
					// Probability is a fraction string: "0.4" times 100 casts to 40. A null value
					// is read as "0", and an unparsable one goes to the catch, which appends 0.
					int rainPercentage = (int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100);
					precipitationBuilder.append(rainPercentage);
				} catch (NumberFormatException e) {
					precipitationBuilder.append(" 0");
				}
				precipitationBuilder.append("%");
				rv.setTextViewText(R.id.tv_rain_probability, String.valueOf(precipitationBuilder));
				rv.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
				// Weather older than half an hour (1,800,000 ms) is still displayed, but a
				// background refresh is requested when the network is connected.
				if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= AlarmManager.INTERVAL_HALF_HOUR) {
					if (UtilsLib.isNetworkConnect(context)) {
						requestWidgetRefresh(context, address);
					}
				}
			} else {
				// Skips the request while this address's last fetch failed, so repeated
				// updates do not queue duplicate requests.
				if (!WidgetUtils.failedAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
					isRefresh = true;
					requestWidgetRefresh(context, address);
				}
				// With no weather, the date and clock use device time and every value shows "--".
				rv.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
				rv.setTextViewText(R.id.tv_summary, "--");
				rv.setTextViewText(R.id.tv_temp, "--");
				rv.setTextViewText(R.id.tv_temp_max, "--");
				rv.setTextViewText(R.id.tv_temp_min, "--");
				rv.setTextViewText(R.id.tv_wind, "--");
				rv.setTextViewText(R.id.tv_rain_probability, "--");
				rv.setTextViewText(R.id.tv_humidity, "--");
				rv.setTextViewText(R.id.tv_uv_index, "--");
				rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
				if (timeFormat.equals("12h")) {
					rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
					rv.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
				} else {
					rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
					rv.setTextViewText(R.id.tv_time_type, "");
				}
			}
			// The refresh icon sends WIDGET_REFRESH for this widget id, while the animated icon
			// gets a separate intent with action "fake" and request code 11.
			rv.setOnClickPendingIntent(R.id.iv_refresh_widget, createActionIntent(context, appWidgetId, "com.rainforecast.weatherWIDGET_REFRESH"));
			rv.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
			// The refresh state from WidgetUtils is applied first and then overridden by
			// isRefresh; swapping the two blocks would let a fetch started in this call show the
			// static icon.
			if (WidgetUtils.isRefreshing(appWidgetId)) {
				rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
				rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
				rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
			}
			if (isRefresh) {
				rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
				rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
			}
			// Tapping the widget body opens SettingActivity with the address text. Using the
			// widget id as the action makes each widget's Intent distinct, so with request code 0
			// and FLAG_UPDATE_CURRENT the widgets do not share one PendingIntent and overwrite
			// each other's extras.
			Intent intent = new Intent(context, SettingActivity.class);
			intent.setAction(String.valueOf(appWidgetId));
			intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.rl_widget, pi);
		}
		// Runs on every path, including the error views.
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}

	/**
	 * Builds the placeholder views shown when no location is available.
	 */
	public RemoteViews buildErrorViews(Context context, int appWidgetId) {
		// Always inflates the base 4x2 layout rather than the variant chosen by chooseLayout, and
		// attaches no refresh intents.
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
		rv.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
		rv.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
		rv.setTextViewText(R.id.tv_summary, "--");
		rv.setTextViewText(R.id.tv_temp, "--");
		rv.setTextViewText(R.id.tv_temp_max, "--");
		rv.setTextViewText(R.id.tv_temp_min, "--");
		rv.setTextViewText(R.id.tv_wind, "--");
		rv.setTextViewText(R.id.tv_rain_probability, "--");
		rv.setTextViewText(R.id.tv_humidity, "--");
		rv.setTextViewText(R.id.tv_uv_index, "--");
		rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
		if (timeFormat.equals("12h")) {
			rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
			rv.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
		} else {
			rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
			rv.setTextViewText(R.id.tv_time_type, "");
		}
		Intent intent = new Intent(context, SettingActivity.class);
		intent.setAction(String.valueOf(appWidgetId));
		// Unlike the normal path, the settings intent carries the widget id extra instead of the
		// address and omits FLAG_ACTIVITY_CLEAR_TASK.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.rl_widget, pi);
		return rv;
	}

}
