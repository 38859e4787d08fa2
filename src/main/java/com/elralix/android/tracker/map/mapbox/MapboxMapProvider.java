/*
 * Mapbox map backend built on BaseMapProvider that draws one tinted circle marker for the tracked
 * position. init binds the center button and forwards creation to the map view, loadMap requests
 * the map asynchronously, and onMapReady turns off the map's own location layer. showLocation
 * stores the latest point even before the map is ready, so the center button can use it later.
 * destroy tears down the map view and the button binding, and map settings persist through
 * Preferences.
 */
package com.elralix.android.tracker.map.mapbox;

import app.sync.BaseMapProvider;
import app.sync.LocationUtils;
import app.sync.Preferences;

import android.app.Activity;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cnaitrack.cnai.tracker.R;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.tracker.map.MapProvider;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class MapboxMapProvider extends BaseMapProvider implements MapProvider {

    protected Unbinder unbinder;

    private final Preferences settings;
    /**
     * The marker icon size, converted once from 12 dp to pixels.
     */
    private final int markerSizePx;
    private MarkerView centerMarker;
    /**
     * The latest shown position, kept even when the map was not ready at the time.
     */
    private LatLng lastLatLng;

    public MapboxMapProvider(Activity activity, TextView mapLegalNotice) {
        super(activity, mapLegalNotice);

        settings = new Preferences(activity);
        markerSizePx = (int) markerGraphics.dpToPx(12f);
    }

    @Override
    protected void saveSettings(MapSettings mapSettings) {
        settings.setMapSettings(mapSettings);
    }

    @Override
    protected MapSettings loadSettings() {
        return settings.getMapSettings();
    }

    @Override
    public void init(Bundle savedInstance, View mapFragment) {
        // init must run before loadMap, which throws if mapView was not found here.
        unbinder = ButterKnife.bind(this, mapFragment);

        mapView = mapFragment.findViewById(R.id.map);
        if (mapView != null) {
            mapView.onCreate(savedInstance);
        }
    }

    @Override
    public void destroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        // mapView is cleared so that later lowMemory and saveState calls do nothing and loadMap
        // throws.
        mapView = null;

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @OnClick(R.id.centerMapButton)
    public void onCenterButtonClick() {
        if (lastLatLng != null && map != null) {
            // Centers on the last fix at zoom 12, and only after a fix has arrived and the map is
            // loaded.
            moveTo(lastLatLng, 12f);
        }
    }

    @Override
    public void lowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void saveState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void showLocation(Location location) {
        LatLng latLng = new LatLng(location);
        lastLatLng = latLng;

        if (map == null) {
            return;
        }

        // The first fix after the map is ready creates the marker, and later fixes only move it.
        if (centerMarker == null) {
            Resources r = context.getResources();

            int color = r.getColor(R.color.tracker_primary);
            centerMarker = addMarker(latLng, markerGraphics.tintedIcon(R.raw.circle, color, markerSizePx));
        } else {
            centerMarker.setPosition(latLng);
        }
    }

    @Override
    public void loadMap() {
        if (mapView == null) {
            throw new IllegalArgumentException("mapview not created");
        }
        // Skips a second async request when the map is already available.
        if (isMapReady()) {
            return;
        }

        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        super.onMapReady(mapboxMap);
        mapboxMap.setMyLocationEnabled(false);
    }


    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void setMarkerVisible(boolean visible) {
        // Does nothing before the first marker exists, so calls made before any fix are dropped.
        if (centerMarker == null) {
            return;
        }

        centerMarker.setVisible(visible);
    }

    @Override
    protected void centerOnLastLocation() {
        // Without fine location permission the marker is hidden and the camera is left alone.
        boolean canAccessLocation = ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PERMISSION_GRANTED;
        if (!canAccessLocation) {
            setMarkerVisible(false);
            return;
        }

        setMarkerVisible(true);

        MapSettings settings = loadSettings();
        if (settings == null) {
            return;
        }

        // The camera moves only when the saved map center passes LocationUtils.isInRegion for this
        // fixed point.
        boolean inOldFeerica = LocationUtils.isInRegion(settings.lat, settings.lng, 56.827431, 60.601887);
        if (!inOldFeerica) {
            return;
        }

        Location location = LocationUtils.getLastKnownLocation(context);
        if (location == null) {
            return;
        }

        LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
        // Combines the device's last known position with the saved zoom.
        final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(target, settings.zoom);
        // The camera move is posted to the handler and checks map again when it runs, since the
        // map may be gone by then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (map != null) {
                    map.moveCamera(update);
                }
            }
        });
    }
}
