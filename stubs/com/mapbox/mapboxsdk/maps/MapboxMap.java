// Stand-in for the Mapbox Android SDK class of the same name (not on Maven Central here): keeps the
// camera and the markers; its MapView draws a plain surface, which takes no clicks.
package com.mapbox.mapboxsdk.maps;

import android.view.View;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    private final MapView view;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private final List<Marker> markers = new ArrayList<>();
    private final double minZoom = 0;
    private double maxZoom = 20;

    MapboxMap(MapView view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.getCameraPosition(this);
        double zoom = Math.max(minZoom, Math.min(maxZoom, position.zoom));
        cameraPosition = new CameraPosition(position.target, zoom);
        view.invalidate();
    }

    /** No animation on the plain surface: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public MarkerView addMarker(MarkerViewOptions options) {
        MarkerView marker = options.getMarker();
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        return options.getPolygon();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The plain surface shows no own-location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMaxZoomPreference(double zoom) {
        maxZoom = zoom;
    }

    public double getMinZoomLevel() {
        return minZoom;
    }

    public double getMaxZoomLevel() {
        return maxZoom;
    }

    /** The size of the map surface in pixels. */
    public int getWidth() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    /** The plain surface takes no clicks, so it shows no info windows and calls no listeners. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
