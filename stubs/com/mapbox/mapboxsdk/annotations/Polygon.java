// Stand-in for the Mapbox Android SDK class of the same name (not on Maven Central here).
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private List<LatLng> points = new ArrayList<>();
    private int fillColor;
    private int strokeColor;

    Polygon(List<LatLng> points, int fillColor, int strokeColor) {
        this.points = new ArrayList<>(points);
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    /**
     * Only stores the list; the SDK also redraws the polygon on its map.
     */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
