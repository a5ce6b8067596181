// Stand-in for Google Play services' ConnectionResult (shrunk name a, renamed a_2): the error
// handed to OnConnectionFailedListener. The stand-in client never fails to connect.
package com.google.android.gms.common;

public class a_2 {
}
