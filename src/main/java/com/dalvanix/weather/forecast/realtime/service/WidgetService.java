/*
 * Refreshes home-screen widget weather for one stored address per queued job. It reuses cached
 * data younger than thirty minutes and otherwise requests fresh weather. onHandleWork reads the
 * address id from a widget refresh intent and posts refreshWeather to the handler. A
 * current-location address without coordinates triggers an IP location lookup, whose callback
 * builds and saves an address and then calls refreshWeather again. Weather callbacks save data
 * under the request's address id, mark the widget updated and redraw widgets. Failures with no
 * cached data add the id to WidgetUtils.failedAddressIds.
 */
package com.dalvanix.weather.forecast.realtime.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.google.gson.JsonObject;
import com.dalvanix.weather.forecast.realtime.network.LocationIpFetcher;
import com.dalvanix.weather.forecast.realtime.network.RequestListener;
import com.dalvanix.weather.forecast.realtime.network.RequestType;
import com.dalvanix.weather.forecast.realtime.network.WeatherPresenter;
import com.dalvanix.weather.forecast.realtime.utils.LockScreenController;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.Location.Geometry;
import com.dalvanix.weather.forecast.realtime.models.Location.Location;
import com.dalvanix.weather.forecast.realtime.models.LocationNetwork;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.widgets.WidgetUtils;
import com.rainforecast.weather.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class WidgetService extends JobIntentService implements RequestListener {

    /**
     * Set in onCreate to the service itself; used by the code posted to the handler.
     */
    private Context context;

    private WeatherPresenter weatherRequest;
    private LocationIpFetcher locationHelper;
    private Handler handler = new Handler();

    public static void start(Context context, Intent intent) {
        // JobIntentService expects one job id per service class, so every refresh goes through id
        // 114.
        JobIntentService.enqueueWork(/** Context context, Class cls, int jobId, Intent work */
                context,
                WidgetService.class,
                114,
                intent
        );
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Intents without extras are dropped without any widget redraw.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        try {
            Bundle extras = intent.getExtras();
            // Only this key starts a refresh; an intent with no ADDRESS_ID string does nothing.
            if (extras.containsKey("com.rainforecast.weatherWIDGET_REFRESH")) {
                String addressId = extras.getString("ADDRESS_ID");
                if (addressId != null) {
                    Address requested = ApplicationModules.getAddressByName(this, addressId);
                    // The handler was created when the service was constructed, so refreshWeather
                    // runs on the main thread, for the address of this intent even when a later
                    // intent comes first.
                    handler.post(() -> refreshWeather(requested));
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        // Both helpers report back to this service through the RequestListener callbacks.
        locationHelper = new LocationIpFetcher(this);
        weatherRequest = new WeatherPresenter(this);
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }

    /**
     * Marks the address id and redraws all widgets; exceptions, such as from a null address, are
     * printed rather than thrown.
     */
    private void updateWidgets(Address address) {
        try {
            WidgetUtils.markWidgetUpdated(ApplicationModules.getAddressId(address));
            WeatherUtils.refreshWidgets(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshWeather(Address address) {
        // With no connection or no address, widgets are redrawn from stored data without a
        // request.
        if (!UtilsLib.isNetworkConnect(context) || address == null) {
            updateWidgets(address);
        } else {
            DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());

            if (!WeatherUtils.isNetworkAvailable(context)) {
                updateWidgets(address);
                return;
            }

            // A current-location address without geometry gets its coordinates from the IP lookup,
            // answered in onWeatherLoaded as CURRENT_LOCATION_IP; LocationService starts only when
            // LockScreenController allows it.
            if (address.isCurrentAddress && address.getGeometry() == null) {
                locationHelper.requestLocation(context);

                if (LockScreenController.getInstance().shouldStartLocationService(context)) {
                    Intent intent = new Intent(context, LocationService.class);
                    context.startService(intent);
                }
            } else {
                // Any other address must have geometry with a location here, or these calls throw.
                double latitude = address.getGeometry().getLocation().getLat();
                double longitude = address.getGeometry().getLocation().getLng();
                WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(
                        context, ApplicationModules.getAddressId(address));

                // A zero latitude or longitude skips the refresh, and no widget is redrawn.
                if (latitude != 0 && longitude != 0) {
                    // 1800000 ms is thirty minutes: data updated twenty minutes ago gives 1200000
                    // < 1800000, so widgets redraw after three seconds with no request.
                    boolean validUpdatedWidget = (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 1800000L);
                    if (validUpdatedWidget) {
                        handler.postDelayed(() -> updateWidgets(address), 3000);
                    } else {
                        // The key is the address id, which the widgets look up in failedAddressIds.
                        weatherRequest.setRequestKey(ApplicationModules.getAddressId(address));
                        weatherRequest.requestWeather(latitude, longitude, 0);
                    }
                }
            }
        }
    }

    /**
     * Results are saved under the callback's addressId, the id the request was made for, while
     * that place is still kept.
     */
    @Override
    public void onWeatherLoaded(RequestType type, String content, String addressId) {
        // Other request types are ignored here.
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            WeatherEntity weatherEntity = WeatherUtils.parseWeather(content);
            Address loaded = ApplicationModules.getAddressByName(context, addressId);
            // If parsing failed or the address was removed meanwhile, the result is dropped and
            // widgets are not redrawn.
            if (weatherEntity != null && loaded != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                weatherEntity.setAddressFormatted(loaded.getFormatted_address());
                ApplicationModules.getInstance().saveWeatherData(context, addressId, weatherEntity);

                WidgetUtils.markWidgetUpdated(addressId);
                // The redraw is delayed one second after the save.
                handler.postDelayed(() -> WeatherUtils.refreshWidgets(this), 1000);

                // Cleared only after a successful save, so widgets stop treating this id as
                // failed.
                if (WidgetUtils.failedAddressIds.contains(addressId)) {
                    WidgetUtils.failedAddressIds.remove(addressId);
                }
            }
        } else if (type.equals(RequestType.CURRENT_LOCATION_IP)) {
            // parseLocation returns null on bad JSON. The getCity call then throws inside the try,
            // which leaves the address with the txt_advertisement text, no geometry and no save,
            // so refreshWeather asks for the IP location again.
            LocationNetwork location = parseLocation(content);
            Address address = new Address();
            address.isCurrentAddress = true;

            try {
                address.setFormatted_address(location.getCity() + "," + location.getCountry());
                address.setGeometry(new Geometry(new Location(location.getLatitude(), location.getLongitude())));

                // Saved under KEY_OBJECT_ADDRESS before the widget redraw and weather request that
                // follow.
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                address.setFormatted_address(context.getString(R.string.txt_advertisement));
            }

            WeatherUtils.refreshWidgets(context);
            refreshWeather(address);
        }
    }

    private LocationNetwork parseLocation(String content) {
        // Parses into a JsonObject, then maps that to LocationNetwork; returns null on any
        // exception.
        LocationNetwork locationResponse = null;
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonObject obj = gson.fromJson(content, JsonObject.class);
            locationResponse = gson.fromJson(obj, new com.google.gson.reflect.TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locationResponse;
    }

    @Override
    public void onWeatherFailed(RequestType requestType, int error, String addressId) {
        // Only weather request failures are handled; a failed IP lookup changes nothing.
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            // The id is flagged only when nothing is cached, so widgets with older data keep
            // showing it.
            if (ApplicationModules.getInstance().getWeatherData(context, addressId) == null) {
                WidgetUtils.failedAddressIds.add(addressId);
            }

            // The lookup returns null if the address was removed, and updateWidgets then gets
            // null.
            updateWidgets(ApplicationModules.getAddressByName(context, addressId));
        }
    }

}
