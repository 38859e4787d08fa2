/*
 * Describes a task area as a centre, an optional radius and an address, and tests whether a device
 * fix falls inside it. Equality and hashing cover all four fields, so two areas match only when
 * centre, radius and address all agree.
 */
package com.elralix.android.tracker.task.entity;

import android.location.Location;

/**
 * Task area: a centre and a radius in meters. The field names are also the DB column names.
 */
public class TaskLocation {

    public double lat;

    public double lng;

    /**
     * Null means the area has no extent, and contains then returns false for every fix.
     */
    public Integer radius;

    public String address;

    /**
     * True when the given fix lies within the radius around the centre; false without a fix or
     * a radius.
     */
    public boolean contains(Location location) {
        if (location == null || radius == null) {
            return false;
        }
        float[] results = new float[1];
        // distanceBetween writes the distance in meters into results[0]. Example: a fix 80 m from
        // the centre with radius 100 gives 80 <= 100, which is inside; a fix at exactly 100 m is
        // also inside.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lng, results);
        return results[0] <= radius;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TaskLocation that = (TaskLocation) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // hashCode's use of doubleToLongBits.
        if (Double.compare(that.lat, lat) != 0) {
            return false;
        }
        if (Double.compare(that.lng, lng) != 0) {
            return false;
        }
        if (radius != null ? !radius.equals(that.radius) : that.radius != null) {
            return false;
        }
        return address != null ? address.equals(that.address) : that.address == null;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(lat);
        // Folds the 64 bits of the double into an int by XORing the high half onto the low half.
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (radius != null ? radius.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TaskLocation{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", radius=" + radius +
                ", address='" + address + '\'' +
                '}';
    }
}
