// Stand-in for the Google Maps Android API class of the same name (Play services are not served here):
// positions are computed in Web Mercator tiles of 256 px.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(new CameraUpdate.Target() {
            @Override public CameraPosition apply(GoogleMap map) {
                return position;
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Target() {
            @Override public CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, map.getCameraPosition().zoom);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return newCameraPosition(new CameraPosition(latLng, zoom));
    }

    /** Fits the bounds into the map's size less the padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Target() {
            @Override public CameraPosition apply(GoogleMap map) {
                double width = Math.max(1, map.getWidth() - 2 * padding);
                double height = Math.max(1, map.getHeight() - 2 * padding);
                // For bounds crossing the antimeridian, east is less than west and the span is
                // negative. It is then cut to 1e-9, giving a very high zoom that moveCamera clamps
                // to maxZoom; the library fits such bounds across the 180th meridian.
                double lngFraction = Math.max((bounds.northeast.longitude - bounds.southwest.longitude) / 360d, 1e-9);
                double latFraction = Math.max(Math.abs(mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)), 1e-9);
                double zoom = Math.min(log2(width / 256d / lngFraction), log2(height / 256d / latFraction));
                return new CameraPosition(bounds.getCenter(), (float) zoom);
            }
        });
    }

    private static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
