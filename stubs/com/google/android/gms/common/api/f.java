// Stand-in for Google Play services' GoogleApiClient (shrunk name f): f.a_2 = Builder,
// f.b_2 = ConnectionCallbacks, f.c = OnConnectionFailedListener; b() = connect(),
// c() = disconnect(), d() = isConnected(). Connecting needs no service: it reports connected on
// the main looper. Disconnecting ends the location updates requested through this client.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class f {

    /** GoogleApiClient.ConnectionCallbacks */
    public interface b_2 {
        /** onConnected */
        void a(Bundle connectionHint);

        /** onConnectionSuspended */
        void a(int cause);
    }

    /** GoogleApiClient.OnConnectionFailedListener */
    public interface c {
        /** onConnectionFailed */
        void a(com.google.android.gms.common.a_2 result);
    }

    /** GoogleApiClient.Builder */
    public static class a_2 {
        private final Context context;
        private final List<b_2> callbacks = new ArrayList<>();

        public a_2(Context context) {
            this.context = context;
        }

        /** addConnectionCallbacks */
        public a_2 a(b_2 listener) {
            callbacks.add(listener);
            return this;
        }

        /** addOnConnectionFailedListener: the stand-in never fails to connect, so it is never called. */
        public a_2 a(c listener) {
            return this;
        }

        /** addApi: the only API the stand-in serves is LocationServices.API. */
        public a_2 a(com.google.android.gms.common.api.a_2 api) {
            return this;
        }

        /** build */
        public f b() {
            return new f(context, callbacks);
        }
    }

    private final Context context;
    private final List<b_2> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationListener> locationListeners = new ArrayList<>();
    private boolean connected;

    f(Context context, List<b_2> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** connect */
    public void b() {
        if (connected) {
            return;
        }
        connected = true;
        handler.post(() -> {
            if (connected) {
                for (b_2 callback : callbacks) {
                    callback.a((Bundle) null);
                }
            }
        });
    }

    /** disconnect */
    public void c() {
        connected = false;
        for (LocationListener listener : new ArrayList<>(locationListeners)) {
            removeLocationListener(listener);
        }
    }

    /** isConnected */
    public boolean d() {
        return connected;
    }

    public LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Handler getHandler() {
        return handler;
    }

    public void addLocationListener(LocationListener listener) {
        locationListeners.add(listener);
    }

    public void removeLocationListener(LocationListener listener) {
        locationListeners.remove(listener);
        getLocationManager().removeUpdates(listener);
    }
}
