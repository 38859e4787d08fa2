/*
 * Google Maps side of the tracker's map contract, reusing BaseMapProvider's marker graphics and
 * map type menu helpers with layer type 0. init binds the MapView and the centre button, and
 * loadMap requests the map. onMapReady restores the saved type and camera, may jump to the last
 * known fix, then signals the loaded listener and the queued ready listeners. showLocation keeps
 * the newest position even before the map exists and draws or moves a single tinted dot. Lifecycle
 * calls are forwarded to the MapView, and pause stores the camera in Preferences.
 */
package app.sync;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.commons.map.MapCircle;
import com.elralix.android.commons.map.MapProvider;
import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.commons.map.CommonMapProvider.OnMapLoadedListener;
import com.elralix.android.commons.map.MapController.MapReadyListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map tab on Google Maps: own position marker, saved camera and map type, task area circles.
 */
public class GoogleMapProvider implements com.elralix.android.tracker.map.MapProvider, OnMapReadyCallback {

	private final Activity context;
	private final TextView mapLegalNotice;
	private final Preferences settings;
	private final BaseMapProvider.MarkerGraphics markerGraphics;
	private MapView mapView;
	private GoogleMap map;
	private Marker centerMarker;
	/**
	 * Remembered so that a dot created after setMarkerVisible(false) starts hidden.
	 */
	private boolean markerVisible = true;
	/**
	 * The newest position from showLocation; the centre button does nothing until one has arrived.
	 */
	private LatLng lastLatLng;
	private OnMapLoadedListener onMapLoadedListener;
	private final List<MapReadyListener> readyListeners = new ArrayList<>();

	public GoogleMapProvider(Activity activity, TextView mapLegalNotice) {
		this.context = activity;
		this.mapLegalNotice = mapLegalNotice;
		this.settings = new Preferences(activity);
		this.markerGraphics = new BaseMapProvider.MarkerGraphics(activity);
	}

	@Override
	public void init(Bundle savedInstance, View mapFragment) {
		// Google draws its own notices on the map.
		if (mapLegalNotice != null) {
			mapLegalNotice.setVisibility(View.GONE);
		}
		// Null when the layout has no R.id.map. Every lifecycle call is then skipped, and loadMap
		// throws.
		mapView = mapFragment.findViewById(R.id.map);
		if (mapView != null) {
			// The MapView gets onCreate with the saved bundle before any other lifecycle call.
			mapView.onCreate(savedInstance);
		}
		View centerButton = mapFragment.findViewById(R.id.centerMapButton);
		if (centerButton != null) {
			centerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (lastLatLng != null && map != null) {
						// Zooms to level 12 on the last reported position, whatever the saved
						// zoom.
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 12f));
					}
				}
			});
		}
	}

	@Override
	public void loadMap() {
		if (mapView == null) {
			throw new IllegalArgumentException("mapview not created");
		}
		// Once the map is set, later calls request nothing.
		if (map == null) {
			mapView.getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		// When nothing is saved yet, defaults are created and stored at once so that pause and the
		// type menu find a record.
		MapSettings saved = settings.getMapSettings();
		if (saved == null) {
			saved = new MapSettings();
			settings.setMapSettings(saved);
		}
		applyMapType(currentMapType(saved));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(saved.lat, saved.lng), saved.zoom));
		centerOnLastLocation(saved);

		if (onMapLoadedListener != null) {
			onMapLoadedListener.onMapLoaded();
		}
		// Copied and cleared before any listener runs, so a listener registered during the loop is
		// called directly by addOnMapReadyListener.
		List<MapReadyListener> listeners = new ArrayList<>(readyListeners);
		readyListeners.clear();
		for (MapReadyListener listener : listeners) {
			listener.onMapReady();
		}
	}

	/** As on Mapbox: a map still at the default centre goes to the device's last known fix. */
	private void centerOnLastLocation(MapSettings saved) {
		// Without the fine location permission, the saved camera is kept.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		MapSettings defaults = new MapSettings();
		// The jump happens only while the saved centre is within 1 km of the default MapSettings
		// centre; a camera saved elsewhere is kept. The saved zoom is reused.
		if (!LocationUtils.isInRegion(saved.lat, saved.lng, defaults.lat, defaults.lng)) {
			return;
		}
		Location location = LocationUtils.getLastKnownLocation(context);
		if (location != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), saved.zoom));
		}
	}

	@Override
	public boolean isReady() {
		return map != null;
	}

	@Override
	public void addOnMapReadyListener(MapReadyListener listener) {
		if (isReady()) {
			listener.onMapReady();
		} else {
			readyListeners.add(listener);
		}
	}

	@Override
	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		onMapLoadedListener = listener;
	}

	@Override
	public void showLocation(Location location) {
		// Stored even before the map is ready, so the centre button can use it later. The dot
		// itself is drawn only on a call that arrives after onMapReady.
		lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		if (map == null) {
			return;
		}
		if (centerMarker == null) {
			// The dot is the raw circle image, tinted in the primary colour at 12 dp; its starting
			// visibility follows markerVisible.
			int color = ContextCompat.getColor(context, R.color.tracker_primary);
			int size = (int) markerGraphics.dpToPx(12f);
			centerMarker = map.addMarker(new MarkerOptions()
					.position(lastLatLng)
					.icon(BitmapDescriptorFactory.fromBitmap(markerGraphics.tintedBitmap(R.raw.circle, color, size)))
					.visible(markerVisible));
		} else {
			centerMarker.setPosition(lastLatLng);
		}
	}

	@Override
	public void setMarkerVisible(boolean visible) {
		markerVisible = visible;
		if (centerMarker != null) {
			centerMarker.setVisible(visible);
		}
	}

	@Override
	public MapCircle addCircle(double lat, double lng, int radius, Drawable icon, int color, String label, String snippet) {
		LatLng center = new LatLng(lat, lng);
		// Requires a ready map. Here a native circle takes the radius in metres directly, and the
		// fill is the colour at alpha 0x40.
		final Circle circle = map.addCircle(new CircleOptions()
				.center(center)
				.radius(radius)
				.fillColor(Color.argb(0x40, Color.red(color), Color.green(color), Color.blue(color)))
				.strokeColor(color));
		MarkerOptions options = new MarkerOptions().position(center).title(label).snippet(snippet);
		if (icon != null) {
			options.icon(BitmapDescriptorFactory.fromBitmap(markerGraphics.toBitmap(icon)));
		}
		return new GoogleCircle(circle, map.addMarker(options));
	}

	@Override
	public void focusOn(MapCircle mapCircle) {
		if (map == null) {
			return;
		}
		Circle circle = ((GoogleCircle) mapCircle).circle;
		// dLat in degrees is the radius over the Earth radius, so 1000 m gives about 0.009°. dLng
		// is widened by 1/cos(latitude), so at 60° it doubles to about 0.018°. The two corners
		// then bound the circle, which is shown with 48 dp of padding. Only GoogleCircle instances
		// are accepted.
		double dLat = Math.toDegrees(circle.getRadius() / 6371000d);
		double dLng = dLat / Math.cos(Math.toRadians(circle.getCenter().latitude));
		LatLngBounds bounds = LatLngBounds.builder()
				.include(new LatLng(circle.getCenter().latitude - dLat, circle.getCenter().longitude - dLng))
				.include(new LatLng(circle.getCenter().latitude + dLat, circle.getCenter().longitude + dLng))
				.build();
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) markerGraphics.dpToPx(48f)));
	}

	@Override
	public void start() {
		if (mapView != null) {
			mapView.onStart();
		}
	}

	@Override
	public void resume() {
		if (mapView != null) {
			mapView.onResume();
		}
	}

	/** Saves the camera, so the map opens where it was left. */
	@Override
	public void pause() {
		if (map != null) {
			CameraPosition camera = map.getCameraPosition();
			MapSettings saved = settings.getMapSettings();
			// Re-read so the stored map type survives; only the camera fields change.
			if (saved == null) {
				saved = new MapSettings();
			}
			saved.lat = camera.target.latitude;
			saved.lng = camera.target.longitude;
			saved.zoom = camera.zoom;
			settings.setMapSettings(saved);
		}
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public void stop() {
		if (mapView != null) {
			mapView.onStop();
		}
	}

	@Override
	public void destroy() {
		if (mapView != null) {
			mapView.onDestroy();
		}
		// Cleared after onDestroy, so later lifecycle calls skip the destroyed view and loadMap
		// throws.
		mapView = null;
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
	public void showMapTypeMenu(View anchor) {
		PopupMenu popup = new PopupMenu(context, anchor);
		// Layer type 0 selects the Google map types; the same list is used by createMenu and
		// currentMapType.
		BaseMapProvider.addMapTypeItems(popup.getMenu(), BaseMapProvider.availableMapTypes(context, 0),
				currentMapType(settings.getMapSettings()), mapTypeSelector);
		popup.show();
	}

	@Override
	public void createMenu(Menu menu) {
		SubMenu subMenu = menu.addSubMenu(R.string.mapTypeMenu);
		BaseMapProvider.addMapTypeItems(subMenu, BaseMapProvider.availableMapTypes(context, 0),
				currentMapType(settings.getMapSettings()), mapTypeSelector);
	}

	private final BaseMapProvider.MapTypeSelector mapTypeSelector = new BaseMapProvider.MapTypeSelector() {
		@Override
		public void selectMapType(MapProvider type) {
			MapSettings saved = settings.getMapSettings();
			if (saved == null) {
				saved = new MapSettings();
			}
			saved.mapType = type;
			settings.setMapSettings(saved);
			applyMapType(type);
		}
	};

	private MapProvider currentMapType(MapSettings saved) {
		List<MapProvider> types = BaseMapProvider.availableMapTypes(context, 0);
		if (saved != null && types.contains(saved.mapType)) {
			return saved.mapType;
		}
		// As in BaseMapProvider, an empty type list makes get(0) throw.
		return types.get(0);
	}

	private void applyMapType(MapProvider type) {
		// Without a map nothing is applied; onMapReady applies the saved type once the map
		// arrives.
		if (map == null) {
			return;
		}
		// Only satellite, hybrid and terrain map to their own Google type; every other type is
		// drawn as the normal map. The enum's zoom cap is applied in each case.
		switch (type) {
			case satellite:
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				break;
			case hybrid:
				map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				break;
			case terrain:
				map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				break;
			default:
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
		}
		map.setMaxZoomPreference(type.maxZoom);
	}

	private static class GoogleCircle implements MapCircle {
		private final Circle circle;
		private final Marker marker;

		GoogleCircle(Circle circle, Marker marker) {
			this.circle = circle;
			this.marker = marker;
		}

		@Override
		public void setCenter(double lat, double lng) {
			LatLng center = new LatLng(lat, lng);
			// The native circle keeps its radius and only moves its centre; the label marker
			// follows it.
			circle.setCenter(center);
			marker.setPosition(center);
		}
	}
}
