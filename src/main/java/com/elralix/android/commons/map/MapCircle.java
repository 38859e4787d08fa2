package com.elralix.android.commons.map;

/**
 * A circle drawn by a {@link MapController}.
 */
public interface MapCircle {

    void setCenter(double lat, double lng);
}
