// Stand-in for Google Play services' LocationRequest (not on Maven Central).
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3_600_000L;
    private long fastestInterval = 600_000L;
    private boolean explicitFastestInterval;
    private float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        // Any int is stored; the library throws IllegalArgumentException for a priority other than
        // the four constants.
        this.priority = priority;
        return this;
    }

    /** Without an explicit fastest interval, it follows a sixth of the interval. */
    public LocationRequest setInterval(long millis) {
        // Negative values are stored as given, while the library throws IllegalArgumentException
        // for a negative interval, fastest interval or displacement.
        interval = millis;
        if (!explicitFastestInterval)
            fastestInterval = millis / 6;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        explicitFastestInterval = true;
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    @Override
    public String toString() {
        return "LocationRequest{priority=" + priority + ", interval=" + interval + ", fastestInterval="
                + fastestInterval + ", smallestDisplacement=" + smallestDisplacement + "}";
    }
}
