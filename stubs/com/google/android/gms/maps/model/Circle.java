// Stand-in for the Google Maps Android API class of the same name (Play services are not served here).
package com.google.android.gms.maps.model;

public final class Circle {
    private LatLng center;
    private double radius;
    private final int fillColor;
    private final int strokeColor;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
