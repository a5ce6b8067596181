// Stand-in for Google Play services' FusedLocationProviderApi, handing on to Android's
// LocationManager. Updates come from the
// GPS and network providers that are enabled, plus the newest last known fix if there is one, up
// to the request's number of updates; disconnecting the client ends them.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        // This stub does not check that the client is connected; the real API throws
        // IllegalStateException in that case. Here, fixes that arrive before the client connects
        // are dropped by Delivery.
        LocationManager manager = client.getLocationManager();
        Delivery delivery = new Delivery(client, listener, request.getNumUpdates());
        client.addLocationListener(delivery);
        Location last = null;
        for (String provider : PROVIDERS) {
            if (manager.isProviderEnabled(provider)) {
                // Only the request's interval reaches LocationManager. Its priority and fastest
                // interval are ignored, and any provider that is enabled is used, whatever the
                // priority.
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, delivery, Looper.getMainLooper());
            }
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (last != null) {
            Location fix = last;
            client.getHandler().post(() -> delivery.onLocationChanged(fix));
        }
    }

    private static class Delivery implements android.location.LocationListener {
        private final GoogleApiClient client;
        private final LocationListener listener;
        private int remaining;
        private boolean active = true;

        Delivery(GoogleApiClient client, LocationListener listener, int numUpdates) {
            this.client = client;
            this.listener = listener;
            this.remaining = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!active || !client.isConnected()) {
                return;
            }
            if (--remaining <= 0) {
                active = false;
                client.removeLocationListener(this);
            }
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
