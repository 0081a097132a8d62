/* Stand-in for Google Play services' LocationRequest (not served): the wishes for a location
 * request (priority, number of updates, interval, expiry) that the ReactiveLocationProvider
 * stand-in hands on to Android's LocationManager. */
package com.google.android.gms.location;

public class LocationRequest {
    /** Coarse, low-power fixes (city level). */
    public static final int PRIORITY_LOW_POWER = 104;

    private int priority = PRIORITY_LOW_POWER;
    private int numUpdates = Integer.MAX_VALUE;
    private long expirationDuration = Long.MAX_VALUE;
    private long interval = 60 * 60 * 1000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    public int getNumUpdates() {
        return numUpdates;
    }

    /** Milliseconds after which no more updates are delivered. */
    public LocationRequest setExpirationDuration(long millis) {
        this.expirationDuration = millis;
        return this;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }

    /** Wished time between updates, in milliseconds. */
    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
