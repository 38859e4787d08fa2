// Stand-in for the Mapbox Android SDK interface of the same name (not on Maven Central here).
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
