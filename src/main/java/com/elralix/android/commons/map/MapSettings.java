package com.elralix.android.commons.map;

/**
 * Saved camera and map type. A new instance holds the default centre.
 */
public class MapSettings {
    public double lat = 56.827431;
    public double lng = 60.601887;
    public float zoom = 12f;
    public MapProvider mapType;

    @Override public String toString() {
        return "MapSettings{lat=" + lat + ", lng=" + lng + ", zoom=" + zoom + ", mapType=" + mapType + "}";
    }
}
