package com.elralix.android.commons.map;

import android.graphics.drawable.Drawable;

/**
 * What a screen may do with a map it does not own: wait for it, draw an area and focus on it.
 */
public interface MapController {

    boolean isReady();

    /** Runs the listener once the map is ready, at once if it already is. */
    void addOnMapReadyListener(MapReadyListener listener);

    /** A circle of radius metres around the point, with a marker in its middle. */
    MapCircle addCircle(double lat, double lng, int radius, Drawable icon, int color, String label, String snippet);

    /** Moves the camera so the whole circle is in view. */
    void focusOn(MapCircle circle);

    interface MapReadyListener {
        void onMapReady();
    }
}
