// Stand-in for Google Play services' Api: the token of an API that a GoogleApiClient is built with,
// such as LocationServices.API.
package com.google.android.gms.common.api;

public class Api {
}
