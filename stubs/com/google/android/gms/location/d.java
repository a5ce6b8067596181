// Stand-in for Google Play services' location LocationListener (shrunk name d):
// a(Location) = onLocationChanged.
package com.google.android.gms.location;

import android.location.Location;

public interface d {

    /** onLocationChanged */
    void a(Location location);
}
