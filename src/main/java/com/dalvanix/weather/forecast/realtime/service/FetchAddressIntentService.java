package com.dalvanix.weather.forecast.realtime.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.dalvanix.weather.forecast.realtime.utils.GeoPlaceStore;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        // Use the class name to name the worker thread.
        super(FetchAddressIntentService.class.getSimpleName());
    }

    /**
     * Tries to get the location address using a Geocoder. If successful, sends an address to a
     * result receiver. If unsuccessful, sends an error message instead.
     * Note: We define a {@link android.os.ResultReceiver} in LocationService to process content
     * sent from this service.
     * <p/>
     * This service calls this method from the default worker thread with the intent that started
     * the service. When this method returns, the service automatically stops.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Nothing to handle
        if (intent == null)
            return;

        List<Address> addresses = null;
        Address address;
        String full_address_name;
        String short_address_name;
        Location location;

        try {
            // Get the location passed to this service through an extra.
            location = intent.getParcelableExtra("com.rainforecast.weather.LOCATION_DATA_EXTRA");
        } catch (Exception e) {
            // An unreadable location extra ends the service without sending any result.
            return;
        }

        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            resultReceiver = intent.getParcelableExtra("com.rainforecast.weather.RECEIVER");

            try {
                // Using getFromLocation() returns an array of Addresses for the area immediately
                // surrounding the given latitude and longitude. The results are a best guess and are
                // not guaranteed to be accurate.
                addresses = geocoder.getFromLocation(
                        location.getLatitude(),
                        location.getLongitude(),
                        1); // Get just a single address.
            } catch (IOException | IllegalArgumentException ioException) {
            }

            DecimalFormat numberFormat = new DecimalFormat("#.####");
            // Handle case where no address was found.
            if (addresses == null || addresses.size() == 0) {
                sendAddressFromLocation(location);
            } else {
                address = addresses.get(0);
                // Fetch the address lines using {@code getAddressLine}.
                ArrayList<String> addressFragments = new ArrayList<String>();
                try {
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        addressFragments.add(address.getAddressLine(i));
                    }
                } catch (Exception e) {
                }

                // Get short address
                ArrayList<String> shortAddressFragments = new ArrayList<String>();
                // The short name keeps the last two fragments only when there are more than two.
                // Example: [street, district, city, country] gives "city, country". With two or
                // fewer fragments the short name is "".
                if (addressFragments.size() > 2) {
                    // Get city & country
                    shortAddressFragments.add(addressFragments.get(addressFragments.size() - 2));
                    shortAddressFragments.add(addressFragments.get(addressFragments.size() - 1));
                }
                full_address_name = TextUtils.join(", ", addressFragments);
                short_address_name = TextUtils.join(", ", shortAddressFragments);
                // Result code 0 means success. The short name is sent unless the full-address
                // setting is on.
                deliverResult(0, !WeatherUtils.isFullAddressEnabled(this) ? short_address_name : full_address_name);

                // Save the resolved place
                GeoPlace geoPlace = new GeoPlace();
                // Coordinates are stored with at most four decimals, e.g. 21.028511 becomes
                // "21.0285". This must match the key format used in sendAddressFromLocation.
                geoPlace.latitude = numberFormat.format(location.getLatitude());
                geoPlace.longitude = numberFormat.format(location.getLongitude());
                geoPlace.full_address_name = full_address_name;
                geoPlace.short_address_name = short_address_name;
                GeoPlaceStore.saveGeoPlace(this, geoPlace);
            }

        } catch (Exception e) {
            // Fall back to a saved place
            try {
                sendAddressFromLocation(location);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Sends the saved place for the given location, or a failure if none is saved.
     */
    private void sendAddressFromLocation(Location location) {
        DecimalFormat numberFormat = new DecimalFormat("#.####");
        // A saved place is found only when both coordinates format to the same four-decimal
        // strings used when it was saved.
        GeoPlace place = GeoPlaceStore.getGeoPlace(this, numberFormat.format(location.getLatitude()), numberFormat.format(location.getLongitude()));
        if (place != null) {
            if (!WeatherUtils.isFullAddressEnabled(this))
                deliverResult(0, place.short_address_name);
            else
                deliverResult(0, place.full_address_name);
        } else {
            // Code 1 marks failure; the receiver treats only code 0 as a found address.
            deliverResult(1, "No address found");
        }
    }

    /**
     * Sends a resultCode and message to the receiver.
     */
    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.rainforecast.weather.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
