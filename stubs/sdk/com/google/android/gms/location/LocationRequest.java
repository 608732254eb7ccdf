// Stand-in for Google Play services' LocationRequest: the update intervals and priority asked for.
package com.google.android.gms.location;

/**
 * Stores values unchecked; Play services rejects negative intervals and has non-zero defaults.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;
    private long fastestInterval;
    private int priority;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public String toString() {
        return "LocationRequest{interval=" + interval + ", fastest=" + fastestInterval + ", priority=" + priority + "}";
    }
}
