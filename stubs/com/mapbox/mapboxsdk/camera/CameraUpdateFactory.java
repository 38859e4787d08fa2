// Stand-in for the Mapbox Android SDK class of the same name (not on Maven Central here): camera
// positions are computed in Web Mercator tiles of 512 px, as the SDK does.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                return new CameraPosition(latLng, mapboxMap.getCameraPosition().zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return newCameraPosition(new CameraPosition(latLng, zoom));
    }

    /** Fits the bounds into the map's size less the padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                double width = Math.max(1, mapboxMap.getWidth() - 2 * padding);
                double height = Math.max(1, mapboxMap.getHeight() - 2 * padding);
                double lngFraction = Math.max(bounds.getLongitudeSpan() / 360d, 1e-9);
                double latFraction = Math.max(Math.abs(mercatorY(bounds.getLatNorth()) - mercatorY(bounds.getLatSouth())), 1e-9);
                double zoom = Math.min(log2(width / 512d / lngFraction), log2(height / 512d / latFraction));
                zoom = Math.max(mapboxMap.getMinZoomLevel(), Math.min(mapboxMap.getMaxZoomLevel(), zoom));
                return new CameraPosition(bounds.getCenter(), zoom);
            }
        };
    }

    private static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
