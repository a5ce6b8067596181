/*
 * Posts a daily weather notification for either the current location or the first saved address.
 * onHandleIntent re-arms the next day's alarm, then calls refreshWeather at most once per day and
 * alarm hour, and only within the first five minutes of that hour. refreshWeather shows cached
 * weather at once and requests fresh data when the cache is stale. onWeatherLoaded then replaces
 * the notification and saves the data, using the address field that refreshWeather set.
 */
package com.dalvanix.weather.forecast.realtime.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.dalvanix.weather.forecast.realtime.MainActivity;
import com.dalvanix.weather.forecast.realtime.network.RequestListener;
import com.dalvanix.weather.forecast.realtime.network.RequestType;
import com.dalvanix.weather.forecast.realtime.network.WeatherPresenter;
import com.dalvanix.weather.forecast.realtime.utils.NotificationHelper;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.Preference;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.weather.Currently;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class AlarmService extends IntentService implements Response.ErrorListener, RequestListener{

	private String addressName;
	private WeatherEntity weather;
	/**
	 * Set by refreshWeather and read by onWeatherLoaded to name and key the saved data; null means
	 * no location was found.
	 */
	private Address address = new Address();

	public AlarmService() {
		super("AlarmService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null && intent.getExtras() != null) {
			if (intent.getExtras().containsKey("HOUR_OF_DAY")) {
				int hour = intent.getExtras().getInt("HOUR_OF_DAY");
				// Each alarm is set for one day; the next day's is set now.
				NotificationHelper.enableDailyNotification(this);
				int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
				int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));

				DebugLog.loge("hour: " + hour);
				DebugLog.loge("currentHour: " + currentHour);
				DebugLog.loge("currentMinutes: " + currentMinutes);

				// The key is today's date plus the alarm hour. With HOUR_OF_DAY 7, a delivery at
				// 07:04 passes and stores the key. A second delivery at 07:05 the same day finds
				// the key and is skipped, and one at 07:06 fails the minute check.
				String keyFlag = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;
				if (hour == currentHour && currentMinutes <= 5 && !SharedPreference.getString(this, "com.rainforecast.weather.DAILY_NOTIFICATION_FLAG", "").equals(keyFlag)) {
					SharedPreference.setString(this, "com.rainforecast.weather.DAILY_NOTIFICATION_FLAG", keyFlag);
					refreshWeather();
				}
			}
		}
	}

	private void showNotification() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (weather != null) {
			Currently current = weather.getCurrently();
			// The stored temperature is passed through fahrenheitToCelsius and rounded. Only when
			// KEY_FAHRENHEIT_TEMPERATURE holds the text "true" (in any case) is the raw value
			// rounded and shown in °F.
			String contentText = Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature())) + "°C" + " (" + WeatherUtils.translateSummary(current.getSummary(), this) + ")";
			if (Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", this))) {
				contentText = Math.round(current.getTemperature()) + "°F" + " (" + WeatherUtils.translateSummary(current.getSummary(), this) + ")";
			}
			int iconId = WeatherUtils.getIconResource(current.getIcon());
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Content intent, title, text, color and small icon
			Notification notification = new NotificationCompat.Builder(this)
					.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
					.setContentTitle(addressName).setContentText(contentText)
					.setColor(Color.WHITE)
					.setSmallIcon(iconId)
					.build();
			// Makes the notification disappear when the user taps it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// Id 1100 is the same one cancelled in refreshWeather; each post replaces the previous
			// one.
			notificationManager.notify(1100, notification);
		}
	}

	private void refreshWeather() {
		boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
		Type type = new TypeToken<Address>() {
		}.getType();
		address = null;
		if (isCurrentLocation) {
			address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
		} else {
			if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
				address = Preference.getAddressList(this).get(0);
			}
		}

		if (address == null) {
			// Hủy notify do không xác định được vị trí hiện tại
			NotificationManagerCompat.from(this).cancel(1100);
		}

		// An address without geometry or coordinates neither cancels nor posts anything.
		if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
			addressName = address.getFormatted_address();
			double lat = address.getGeometry().getLocation().getLat();
			double lng = address.getGeometry().getLocation().getLng();
			weather = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
			// Posts the cached data first, if any, so a notification appears even when no request
			// is made or the request fails.
			showNotification();
			// 900000 ms is 15 minutes. Newer cached data is kept; older or missing data triggers a
			// request only if the network is up.
			if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 900000L) {
				DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
			} else if (WeatherUtils.isNetworkAvailable(this)) {
				new WeatherPresenter(RequestType.NOTIFI_WEATHER,this).requestWeather(lat, lng, 0L);
			}
		}
	}

	@Override
	public void onWeatherLoaded(RequestType requestType, String strWeather, String address) {
		if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
			// A response that fails to parse gives null, so nothing is posted or saved.
			weather = WeatherUtils.parseWeather(strWeather);
			showNotification();
			if (weather != null) {
				// Stamping the fetch time lets a refresh within the next 15 minutes reuse this
				// data without a request.
				weather.setUpdatedTime(System.currentTimeMillis());
				if (this.address != null) {
					weather.setAddressFormatted(this.address.getFormatted_address());
					// Saved under the same address id that refreshWeather reads from.
					ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(this.address), weather);
				}
			}
		}
		
	}

	/**
	 * Failures are ignored, so whatever notification the cached data produced stays.
	 */
	@Override
	public void onWeatherFailed(RequestType requestType, int requestCode, String content) {}

	@Override
	public void onErrorResponse(VolleyError error) {}
}
