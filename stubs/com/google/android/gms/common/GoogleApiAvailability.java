// Stand-in for Google Play services' GoogleApiAvailability. The location stand-in runs on Android's
// own LocationManager, so it is always available (0 = SUCCESS).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
