/*
 * Builds and posts an ongoing weather notification for the first stored address. It uses cached
 * weather when that is under fifteen minutes old, and otherwise makes a fresh network request.
 * Each intent runs refreshNotification, which reads the address list, loads stored weather, shows
 * it at once if present, then starts a request and loops until a callback clears the volatile
 * fetching flag. The success callback parses the response into weatherEntity, repaints through
 * showNotification and saves the result under the address id. The fields address, formattedAddress
 * and weatherEntity carry state between refreshNotification and the callbacks.
 */
package com.dalvanix.weather.forecast.realtime.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvanix.weather.forecast.realtime.MainActivity;
import com.dalvanix.weather.forecast.realtime.network.RequestListener;
import com.dalvanix.weather.forecast.realtime.network.RequestType;
import com.dalvanix.weather.forecast.realtime.network.WeatherPresenter;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.weather.Currently;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.rainforecast.weather.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class NotificationService extends IntentService
        implements Response.ErrorListener, RequestListener {

    /**
     * Weather last shown. It is read from the database in refreshNotification or parsed in
     * onWeatherLoaded, and showNotification reads only this field.
     */
    private WeatherEntity weatherEntity;

    private Address address = new Address();
    /**
     * Address line text for the notification, set only in refreshNotification, so showNotification
     * shows it only after that method has run.
     */
    private String formattedAddress;
    /**
     * Set by refreshNotification and cleared by the callbacks; volatile so the wait loop sees the
     * change.
     */
    private volatile boolean fetching = false;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        refreshNotification();
    }

    public void refreshNotification() {
        // Cleared first so an address from an earlier intent is not reused when the stored list is
        // now empty.
        address = null;

        List<Address> addresses = ApplicationModules.getAddressList(this);
        if (addresses != null && !addresses.isEmpty()) {
            address = addresses.get(0);
        }

        // With no stored address, the notification posted under id 1122 by showNotification is
        // removed.
        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1122);
            return;
        }

        // An address without geometry or location has no coordinates to request, so the current
        // notification is left as it is.
        if (address == null || address.getGeometry() == null
                || address.getGeometry().getLocation() == null) {
            return;
        }

        formattedAddress = address.getFormatted_address();
        double latitude = address.getGeometry().getLocation().getLat();
        double longitude = address.getGeometry().getLocation().getLng();

        // Cached weather is shown at once, even if old, so the notification has content while a
        // new request runs.
        weatherEntity = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
        if (weatherEntity != null) {
            showNotification();

            // 900000 ms is fifteen minutes; data updated ten minutes ago gives 600000 < 900000, so
            // no request is made.
            if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(),
                        "dd-MM-yyyy HH:mm:ss"));
                return;
            }
        }

        // Without a network, fetching stays false and the wait loop below exits at once, leaving
        // only the cached notification, if any.
        if (WeatherUtils.isNetworkAvailable(this)) {
            WeatherPresenter requester = new WeatherPresenter(RequestType.NOTIFI_TEMP_WEATHER, this);
            // Set before the request so a callback that arrives quickly clears it after it was
            // set.
            fetching = true;
            requester.requestWeather(latitude, longitude, -1);
        }

        // wait until the request callback clears the flag
        while (fetching) {
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification() {
        // The preference turns the notification off by cancelling id 1122; with it on but
        // weatherEntity null, nothing is posted or removed.
        if (!PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            NotificationManagerCompat.from(this).cancel(1122);
        } else {
            if (weatherEntity != null) {
                Currently current = weatherEntity.getCurrently();

                // Stored as a string; parseBoolean is false for null or any text but "true", so
                // Celsius is the default.
                boolean showFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", this));

                int smallIconTemperature;
                String contentTextTemperature;

                // getTemperature is taken as Fahrenheit: shown as is for °F, converted for °C.
                if (showFahrenheit) {
                    smallIconTemperature = (int) Math.round(current.getTemperature());
                    contentTextTemperature = smallIconTemperature + "°F (" + WeatherUtils.translateSummary(current.getSummary(), this) + ")";

                    // Negative readings are moved above 140 for the icon level, e.g. -5°F gives
                    // 140 - (-5) = 145; readings below -130 keep their negative value.
                    if (-130 <= smallIconTemperature && smallIconTemperature <= -1) {
                        smallIconTemperature = 140 - smallIconTemperature;
                    }
                } else {
                    smallIconTemperature = (int) Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature()));
                    contentTextTemperature = smallIconTemperature + "°C (" + WeatherUtils.translateSummary(current.getSummary(), this) + ")";

                    // Same shift for Celsius: -5°C gives 60 - (-5) = 65.
                    if (-60 <= smallIconTemperature && smallIconTemperature <= -1) {
                        smallIconTemperature = 60 - smallIconTemperature;
                    }
                }

                RemoteViews customLayout = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);

                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

                Notification.Builder builder = new Notification.Builder(this);
                if (showFahrenheit)
                    builder.setSmallIcon(R.drawable.temp_image_f, smallIconTemperature);
                else
                    builder.setSmallIcon(R.drawable.temp_image_c, smallIconTemperature);
                builder.setAutoCancel(true);
                builder.setContentIntent(contentIntent);
                builder.setContent(customLayout);
                builder.setOngoing(true);

                String timeNotify;
                String time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
                boolean is12Hours = isTimeFormat12h();
                if (!is12Hours) {
                    timeNotify = time;
                } else {
                    timeNotify = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
                }

                // One icon serves both the large and small image views of the layout.
                int weatherIcon = WeatherUtils.getIconForSummary(current.getSummary(), current.getIcon());

                customLayout.setTextViewText(R.id.tv_temperature_second, contentTextTemperature);
                customLayout.setTextViewText(R.id.tv_address_second, formattedAddress);
                customLayout.setImageViewResource(R.id.iv_large_weather, weatherIcon);
                customLayout.setImageViewResource(R.id.iv_small_weather, weatherIcon);
                customLayout.setTextViewText(R.id.tv_time_system, timeNotify);

                Notification notification = builder.build();
                // Assigning replaces every flag the builder set, leaving FLAG_NO_CLEAR only.
                notification.flags = Notification.FLAG_NO_CLEAR;

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Uses the same id as the cancel calls, so each post replaces the previous
                // notification.
                notificationManager.notify(1122, notification);
            }
        }
    }

    public boolean isTimeFormat12h() {
        // False unless the stored string is "true", so 24-hour time is the default.
        return Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onWeatherLoaded(RequestType type, String content, String addressId) {
        // Only NOTIFI_TEMP_WEATHER results are used. A parse failure leaves weatherEntity null, so
        // nothing is shown or saved.
        if (type.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            weatherEntity = WeatherUtils.parseWeather(content);
            // The notification is repainted before the timestamp and address are set on the entity
            // and it is saved.
            showNotification();

            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());

                    ApplicationModules.getInstance().saveWeatherData(NotificationService.this,
                            ApplicationModules.getAddressId(address), weatherEntity);
                }
            }
        }

        // Cleared for every request type, after saving, so the wait loop in refreshNotification
        // ends only once the result is stored.
        fetching = false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A Volley error also ends the wait, leaving any cached notification in place.
        fetching = false;
    }

    @Override
    public void onWeatherFailed(RequestType requestType, int error, String addressId) {
        fetching = false;
    }
}
