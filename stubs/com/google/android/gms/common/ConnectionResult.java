// Stand-in for Google Play services' ConnectionResult: the error handed to
// OnConnectionFailedListener. The stand-in client never fails to connect.
package com.google.android.gms.common;

public class ConnectionResult {
}
