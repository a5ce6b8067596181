// Stand-in for Google Play services' LocationServices (shrunk name e): e.a = API,
// e.b = FusedLocationApi.
package com.google.android.gms.location;

import com.google.android.gms.common.api.a_2;

public class e {

    /** LocationServices.API */
    public static final a_2 a = new a_2();

    /** LocationServices.FusedLocationApi */
    public static final FusedLocationProviderApi b = new FusedLocationProviderApi();
}
