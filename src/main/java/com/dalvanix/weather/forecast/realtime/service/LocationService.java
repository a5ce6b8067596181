package com.dalvanix.weather.forecast.realtime.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonObject;
import com.dalvanix.weather.forecast.realtime.network.AddressRequest;
import com.dalvanix.weather.forecast.realtime.network.RequestListener;
import com.dalvanix.weather.forecast.realtime.network.RequestType;
import com.dalvanix.weather.forecast.realtime.network.UrlBuilder;
import com.dalvanix.weather.forecast.realtime.utils.GeoPlaceStore;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.CurrentLocation.AddressLocation;
import com.dalvanix.weather.forecast.realtime.models.CurrentLocation.Components;
import com.dalvanix.weather.forecast.realtime.models.CurrentLocation.CurrentLocation;
import com.dalvanix.weather.forecast.realtime.models.GeoPlace;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.Location.Geometry;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Location service.
 * <p/>
 * Obtain location data (longitude / latitude).
 */
public class LocationService extends Service
    implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    LocationListener, RequestListener {

    private Context context;

    // Google API for location services.
    private GoogleApiClient apiClient;

    // Location to use to get time and weather data
    protected Location location;

    protected boolean isFetchingAddress = false;

    private LocationResultReceiver resultReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        // The Handler binds to the thread running onCreate, so onReceiveResult is delivered on
        // that thread.
        resultReceiver = new LocationResultReceiver(new Handler());

        // Create the Google API client for the Location services
        buildApiClient();

        // Listen for location provider changes
        this.registerReceiver(this.gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Build the API connection, ready to be ran.
     */
    protected synchronized void buildApiClient() {
        try {
            // 0 means Google Play services are available
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
                apiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            }
        } catch (Exception ex) {
            broadcastLocationFailure();
        }
    }

    private void startLocationUpdates() {
        // Cancel previous task
        stopLocationUpdates();

        if (apiClient == null)
            buildApiClient();

        // Connect to Google Play services
        if (apiClient != null)
            apiClient.connect();
    }

    private void stopLocationUpdates() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start location updates
        startLocationUpdates();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Ignore
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(gpsReceiver);

        stopLocationUpdates();

        super.onDestroy();
    }

    /**
     * Google Play connection established; build the location update request.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (context == null)
            return;

        try {
            if (hasLocationPermission(context)) {
                // Deal with the strategy of update : frequency and accuracy.
                LocationRequest locationRequest = LocationRequest.create();
                // High accuracy - GPS
                locationRequest.setPriority(100);
                // Update interval: 3 minutes.
                locationRequest.setInterval(180000L);
                // Fastest interval: 30 seconds.
                locationRequest.setFastestInterval(30000L);
                // Single update
                locationRequest.setNumUpdates(1);

                // Without both permissions no request is made, but a pending address fetch is
                // still restarted below.
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }

            // isFetchingAddress stays true from startAddressFetch until a result arrives, so an
            // unfinished fetch is repeated after reconnecting.
            if (isFetchingAddress) {
                startAddressFetch();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Check permission in order to retrieve GPS position.
     *
     * @param context : application context.
     * @return true if granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int finePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Fine and coarse location must both be granted; either one alone returns false.
        return finePermission == PackageManager.PERMISSION_GRANTED && coarsePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Connection has been interrupted. Try to resume the google play connection.
     *
     * @param i : Connections flags. Ignore value.
     */
    @Override
    public void onConnectionSuspended(int i) {
        apiClient.connect();
    }

    /**
     * GooglePlay Connection failed.
     * Disable GooglePlay request and dispatch the request to the UI for using the manual way
     *
     * @param connectionResult : Error result object. Ignore it.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        stopLocationUpdates();

        // Dispatch the message to the UI for using the manual way
        broadcastLocationFailure();
    }

    /**
     * New location detected; fetch its address.
     *
     * @param location : the processed location.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Null locations are ignored. The kept location is reused by later address callbacks and
        // by the GPS-off path.
        if (location != null) {
            this.location = location;

            // Convert geographic coordinates into an address
            startAddressFetch();
        }
    }

    /**
     * When GPS turns off, the last known location is resolved again. This does nothing before the
     * first fix.
     */
    private void requestAddressIfLocated() {
        if (location != null) {
            startAddressFetch();
        }
    }

    public boolean isGpsEnabled() {
        try {
            return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        // Any failure reading the provider state counts as disabled.
        return false;
    }

    private void fetchAddressFromLatLng(double lat, double lng) {
        try {
            // Without network no request is made and nothing is broadcast.
            if (WeatherUtils.isNetworkAvailable(this))
                new AddressRequest().execute(UrlBuilder.buildLatLngUrl(lat, lng), "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        broadcastLocationFailure();
    }

    @Override
    public void onWeatherLoaded(RequestType type, String result, String input) {

        if (type == RequestType.ADDRESS_DETAILS) {
        if (!(result == null || result.isEmpty())) {
            CurrentLocation currentLocation = parseLocation(result);
            // A parse failure (null) or an empty results list is reported through
            // broadcastLocationFailure.
            if (currentLocation != null && !currentLocation.getResults().isEmpty()) {
                try {
                    String full_address_name = currentLocation.getResults().get(0).getFormatted_address();
                    String short_address_name = buildAddressString(currentLocation.getResults().get(0));
                    String address_name = full_address_name;
                    if (!WeatherUtils.isFullAddressEnabled(context))
                        address_name = short_address_name;

                    Address address = new Address();
                    // The coordinates come from this.location, the last fix, not from the
                    // response.
                    Geometry geometry = new Geometry(new com.dalvanix.weather.forecast.realtime.models.Location.Location(this.location.getLatitude(), this.location.getLongitude()));

                    address.setFormatted_address(address_name);
                    address.setGeometry(geometry);
                    address.isCurrentAddress = true;
                    // This uses the same KEY_OBJECT_ADDRESS key that AlarmService reads for the
                    // current location.
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);

                    // Init notification service
                    onLocationResolved();

                    // Dispatch the intent to the UI activity
                    sendBroadcast(new Intent("com.droidteam.weather.location.service"));

                    // Save the resolved place
                    DecimalFormat numberFormat = new DecimalFormat("#.####");
                    GeoPlace geoPlace = new GeoPlace();
                    geoPlace.latitude = numberFormat.format(this.location.getLatitude());
                    geoPlace.longitude = numberFormat.format(this.location.getLongitude());
                    geoPlace.full_address_name = full_address_name;
                    geoPlace.short_address_name = short_address_name;
                    GeoPlaceStore.saveGeoPlace(this, geoPlace);

                } catch (Exception ex) {
                    broadcastLocationFailure();
                }
            } else {
                broadcastLocationFailure();
            }
        }
        }
    }

    private String buildAddressString(AddressLocation addressLocation) {
        // Components are appended in response order: a region gives its name and a country gives
        // ", " plus its name. Example: "Ontario" then "Canada" gives "Ontario, Canada", and a
        // country alone gives ", Canada". An exception falls back to the full formatted address; a
        // null input returns "".
        String shortAddr = "";
        if (addressLocation != null) {
            try {
                StringBuilder sb = new StringBuilder();
                // Keep the region and the country
                ArrayList<Components> components = addressLocation.address_components;
                for (int j=0; j<components.size(); j++) {
                    if (components.get(j).types.contains("administrative_area_level_1"))
                        sb.append(components.get(j).long_name);
                    if (components.get(j).types.contains("country"))
                        sb.append(", ").append(components.get(j).long_name);
                }
                shortAddr =  sb.toString().trim();
            } catch (Exception e) {
                DebugLog.loge(e);
                shortAddr = addressLocation.getFormatted_address();
            }
        }
        return shortAddr;
    }

    @Override
    public void onWeatherFailed(RequestType type, int error, String error_message) {
        if(type == RequestType.ADDRESS_DETAILS)
        broadcastLocationFailure();
    }

    private void broadcastLocationFailure() {
        Intent intent = new Intent("com.droidteam.weather.location.service");
        // The DETECT_LOCATION=false extra is what separates a failure from the success broadcasts,
        // which carry no extra.
        intent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(intent);
    }

    /**
     * Parse json result of google api address.
     *
     * @param responseBody is json format.
     * @return Location.
     */
    private CurrentLocation parseLocation(String responseBody) {
        // Any exception during parsing returns null, which onWeatherLoaded treats as a failure.
        JsonObject jsonElement = null;
        CurrentLocation data = null;
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            // Validate response body
            jsonElement = gson.fromJson(responseBody, JsonObject.class);

            data = gson.fromJson(jsonElement, new com.google.gson.reflect.TypeToken<CurrentLocation>() {
            }.getType());
        } catch (Exception ex) {
        }
        return data;
    }

    public void startAddressFetch() {
        // The flag is set before the service starts and stays true until onReceiveResult clears
        // it, or until the service can't be started and the failure is reported.
        isFetchingAddress = true;
        startFetchAddressService();
    }

    /**
     * Starts an intent service to fetch the address based on the location. Adds the result
     * receiver and the location to extras and finally calls {@link Context#startService(Intent)}.
     */
    protected void startFetchAddressService() {
        try {
            // Intent to start this IntentService
            Intent intent = new Intent(this, FetchAddressIntentService.class);

            intent.putExtra("com.rainforecast.weather.RECEIVER", resultReceiver);
            // A null location reaches the fetch service as a null extra. That service then sends
            // no result, so isFetchingAddress stays true.
            intent.putExtra("com.rainforecast.weather.LOCATION_DATA_EXTRA", location);

            context.startService(intent);
        } catch (Exception ex) {
            isFetchingAddress = false;
            broadcastLocationFailure();
        }
    }

    public void onLocationResolved() {
        // Notify weather has been updated
        WeatherUtils.refreshWidgets(context);

        // Start location change notification | If enabled
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING",this)) {
            scheduleOngoingNotification();
        }
    }

    private void scheduleOngoingNotification() {
        // Get the AlarmManager Service
        Intent notiIntent = new Intent(this, NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with the same intent means every call targets the same pending intent,
        // replacing the earlier one.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notiIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Set alarm
        Calendar calendar = Calendar.getInstance();
        // The first trigger is now, then repeats every 30 minutes on wall-clock time and wakes the
        // device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        // NotificationService is also started directly, independent of the alarm.
        startService(new Intent(this, NotificationService.class));
    }

    /**
     * Receiver for data sent from FetchAddressIntentService.
     */
    class LocationResultReceiver extends ResultReceiver {
        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Receives data sent from FetchAddressIntentService, saves the address and notifies listeners.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // The flag is cleared before any check, so even an ignored result ends the pending
            // fetch.
            isFetchingAddress = false;

            // The address string or an error message sent from the intent service.
            String addressOutput = resultData.getString("com.rainforecast.weather.RESULT_DATA_KEY");

            // Without a location, nothing is saved and no fallback lookup is made.
            if (location == null)
                return;

            // Save the address if one was found.
            if (resultCode == 0 && addressOutput != null && !addressOutput.isEmpty()) {
                Address address = new Address();
                address.setFormatted_address(addressOutput);
                address.isCurrentAddress = true;
                address.setGeometry(new Geometry(new com.dalvanix.weather.forecast.realtime.models.Location.Location(location.getLatitude(), location.getLongitude())));
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                Intent intent = new Intent("com.droidteam.weather.location.service");
                sendBroadcast(intent);

                // Notify weather has been updated
                onLocationResolved();
            } else {
                if (resultCode != 0) {
                    DebugLog.loge("ERROR: " + addressOutput);
                }
                fetchAddressFromLatLng(location.getLatitude(), location.getLongitude());
            }
        }
    }

    BroadcastReceiver gpsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With GPS on, updates restart; with GPS off, only the last known location is resolved
            // again.
            if (isGpsEnabled()) {
                startLocationUpdates();
            } else {
                // Request at the last time when location was fetched
                requestAddressIfLocated();
            }
        }
    };
}
