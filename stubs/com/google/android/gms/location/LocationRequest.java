// Stand-in for Google Play services' LocationRequest: a() = create(), a(int) = setPriority,
// a(long) = setInterval, b(long) = setFastestInterval, b(int) = setNumUpdates.
package com.google.android.gms.location;

public class LocationRequest {

    private int priority = 102;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private int numUpdates = Integer.MAX_VALUE;

    /** create */
    public static LocationRequest a() {
        return new LocationRequest();
    }

    /** setPriority */
    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /** setInterval */
    public LocationRequest a(long millis) {
        this.interval = millis;
        return this;
    }

    /** setFastestInterval */
    public LocationRequest b(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    /** setNumUpdates */
    public LocationRequest b(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public int getNumUpdates() {
        return numUpdates;
    }
}
