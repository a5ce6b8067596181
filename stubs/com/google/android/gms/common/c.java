// Stand-in for Google Play services' GoogleApiAvailability (shrunk name c): c.a() = getInstance(),
// a(Context) = isGooglePlayServicesAvailable. The location stand-in runs on Android's own
// LocationManager, so it is always available (0 = SUCCESS).
package com.google.android.gms.common;

import android.content.Context;

public class c {

    private static final c INSTANCE = new c();

    /** getInstance */
    public static c a() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable */
    public int a(Context context) {
        return 0;
    }
}
