/*
 * Abstract Mapbox side of the shared map contract; subclasses supply loading and saving of
 * MapSettings and the move to the last location. When the map arrives, onMapReady registers this
 * object for clicks and info windows, applies the saved or default map type and camera, then
 * signals the loaded listener and drains the queued ready listeners. Lifecycle calls reach mapView
 * only once it has been set, and pause writes the camera back to settings. Task areas are drawn as
 * 37-point polygons with a centre marker, and the static map type menu helpers are shared with
 * GoogleMapProvider.
 */
package app.sync;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.commons.map.CommonMapProvider;
import com.elralix.android.commons.map.MapCircle;
import com.elralix.android.commons.map.MapProvider;
import com.elralix.android.commons.map.MapSettings;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the Mapbox map provider: the map's lifecycle, the saved camera and map type, markers and
 * task area circles.
 */
public abstract class BaseMapProvider implements CommonMapProvider, OnMapReadyCallback, MapboxMap.InfoWindowAdapter,
		MapboxMap.OnMapClickListener, MapboxMap.OnMarkerClickListener {

	/**
	 * The activity supplies resources, the popup menu context and the IconFactory.
	 */
	protected final Activity context;
	protected final TextView mapLegalNotice;
	protected final MarkerGraphics markerGraphics;
	/**
	 * Handler() with no looper binds to the constructing thread's looper, so the provider must be
	 * built on a thread that has one.
	 */
	protected final Handler handler = new Handler();
	protected MapView mapView;
	/**
	 * Null until onMapReady; isMapReady and every guard in this class test it.
	 */
	protected MapboxMap map;
	private OnMapLoadedListener onMapLoadedListener;
	/**
	 * Listeners registered before the map is ready; the list is emptied once onMapReady has run
	 * them.
	 */
	private final List<MapReadyListener> readyListeners = new ArrayList<>();

	public BaseMapProvider(Activity activity, TextView mapLegalNotice) {
		this.context = activity;
		this.mapLegalNotice = mapLegalNotice;
		this.markerGraphics = new MarkerGraphics(activity);
	}

	protected abstract void saveSettings(MapSettings mapSettings);

	/** Null when nothing was saved yet. */
	protected abstract MapSettings loadSettings();

	/** Runs once the map is ready and the saved camera is applied. */
	protected abstract void centerOnLastLocation();

	public boolean isMapReady() {
		return map != null;
	}

	@Override
	public boolean isReady() {
		return isMapReady();
	}

	@Override
	public void onMapReady(MapboxMap mapboxMap) {
		map = mapboxMap;
		map.setInfoWindowAdapter(this);
		map.setOnMapClickListener(this);
		map.setOnMarkerClickListener(this);

		// On a first run nothing is saved yet, so defaults are created and stored at once. Later
		// reads by pause and the type menu then find a record.
		MapSettings settings = loadSettings();
		if (settings == null) {
			settings = new MapSettings();
			saveSettings(settings);
		}
		applyMapType(currentMapType(settings));
		// moveCamera jumps without animation, so the restored view is already in place when
		// centerOnLastLocation runs.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(settings.lat, settings.lng), settings.zoom));
		centerOnLastLocation();

		if (onMapLoadedListener != null) {
			onMapLoadedListener.onMapLoaded();
		}
		// The list is copied and cleared before any listener runs. A listener that registers
		// another one during the loop is then called at once by addOnMapReadyListener, since map
		// is set, rather than changing the list being iterated.
		List<MapReadyListener> listeners = new ArrayList<>(readyListeners);
		readyListeners.clear();
		for (MapReadyListener listener : listeners) {
			listener.onMapReady();
		}
	}

	@Override
	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		onMapLoadedListener = listener;
	}

	@Override
	public void addOnMapReadyListener(MapReadyListener listener) {
		// After onMapReady the listener runs immediately on the caller's thread; before that it
		// waits in readyListeners.
		if (isMapReady()) {
			listener.onMapReady();
		} else {
			readyListeners.add(listener);
		}
	}

	public void start() {
		if (mapView != null) {
			mapView.onStart();
		}
	}

	public void resume() {
		if (mapView != null) {
			mapView.onResume();
		}
	}

	/** Saves the camera, so the map opens where it was left. */
	public void pause() {
		if (map != null) {
			CameraPosition camera = map.getCameraPosition();
			// Settings are re-read so the stored map type survives; only position and zoom are
			// overwritten, with the double zoom narrowed to float.
			MapSettings settings = loadSettings();
			if (settings == null) {
				settings = new MapSettings();
			}
			settings.lat = camera.target.getLatitude();
			settings.lng = camera.target.getLongitude();
			settings.zoom = (float) camera.zoom;
			saveSettings(settings);
		}
		if (mapView != null) {
			mapView.onPause();
		}
	}

	public void stop() {
		if (mapView != null) {
			mapView.onStop();
		}
	}

	protected void moveTo(LatLng latLng, float zoom) {
		if (map != null) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
		}
	}

	protected MarkerView addMarker(LatLng latLng, Icon icon) {
		// Requires a ready map, because map is used without a null check.
		return map.addMarker(new MarkerViewOptions().position(latLng).icon(icon));
	}

	@Override
	public MapCircle addCircle(double lat, double lng, int radius, Drawable icon, int color, String label, String snippet) {
		LatLng center = new LatLng(lat, lng);
		Polygon polygon = map.addPolygon(new PolygonOptions()
				.addAll(circlePoints(center, radius))
				.fillColor(Color.argb(0x40, Color.red(color), Color.green(color), Color.blue(color)))
				.strokeColor(color));
		MarkerViewOptions options = new MarkerViewOptions().position(center).title(label).snippet(snippet);
		if (icon != null) {
			options.icon(IconFactory.getInstance(context).fromBitmap(markerGraphics.toBitmap(icon)));
		}
		return new MapboxCircle(polygon, map.addMarker(options), radius);
	}

	@Override
	public void focusOn(MapCircle circle) {
		if (map == null) {
			return;
		}
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		// The bounds are taken from the polygon's own points, so the whole circle fits, with 48 dp
		// of padding. The cast accepts only circles made by this class's addCircle.
		for (LatLng point : ((MapboxCircle) circle).polygon.getPoints()) {
			bounds.include(point);
		}
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), (int) markerGraphics.dpToPx(48f)));
	}

	public void showMapTypeMenu(View anchor) {
		PopupMenu popup = new PopupMenu(context, anchor);
		// Both menus list the tile types (layer type 2) and check the one currentMapType resolves.
		// loadSettings may return null here, which currentMapType handles.
		addMapTypeItems(popup.getMenu(), availableMapTypes(context, 2), currentMapType(loadSettings()), mapTypeSelector);
		popup.show();
	}

	public void createMenu(Menu menu) {
		SubMenu subMenu = menu.addSubMenu(R.string.mapTypeMenu);
		addMapTypeItems(subMenu, availableMapTypes(context, 2), currentMapType(loadSettings()), mapTypeSelector);
	}

	/**
	 * Shared by both menus: it stores the choice in the saved settings, keeping the camera fields,
	 * then applies it to the live map.
	 */
	private final MapTypeSelector mapTypeSelector = new MapTypeSelector() {
		@Override
		public void selectMapType(MapProvider type) {
			MapSettings settings = loadSettings();
			if (settings == null) {
				settings = new MapSettings();
			}
			settings.mapType = type;
			saveSettings(settings);
			applyMapType(type);
		}
	};

	/** The saved type when this map offers it, else its first one. */
	private MapProvider currentMapType(MapSettings settings) {
		List<MapProvider> types = availableMapTypes(context, 2);
		if (settings != null && types.contains(settings.mapType)) {
			return settings.mapType;
		}
		// Assumes at least one type of the layer is available; with an empty list, get(0) throws
		// IndexOutOfBoundsException.
		return types.get(0);
	}

	/** The tile layers carry their source's name as the legal notice. */
	private void applyMapType(MapProvider type) {
		if (map != null) {
			// Before onMapReady only the notice is updated; onMapReady calls this again once the
			// map exists, which sets the zoom cap.
			map.setMaxZoomPreference(type.maxZoom);
		}
		if (mapLegalNotice != null) {
			mapLegalNotice.setText(type.titleResId);
			mapLegalNotice.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The map types of a layer type (0 Google, 2 tiles); restricted ones need premium GIS.
	 */
	static List<MapProvider> availableMapTypes(Context context, int layerType) {
		// Preferences are read on every call, so a change in premium status shows the next time a
		// menu is built.
		boolean premiumGis = new Preferences(context).isPremiumGis();
		List<MapProvider> types = new ArrayList<>();
		for (MapProvider type : MapProvider.values()) {
			if (type.layerType == layerType && (!type.restricted || premiumGis)) {
				types.add(type);
			}
		}
		return types;
	}

	static void addMapTypeItems(Menu menu, List<MapProvider> types, MapProvider current, final MapTypeSelector selector) {
		for (final MapProvider type : types) {
			// The item id is the enum ordinal. Every item shares mapTypeGroup, and the exclusive
			// checkable group set after the loop turns them into radio items with only the current
			// type checked. Returning true from the click marks it handled.
			MenuItem item = menu.add(R.id.mapTypeGroup, type.ordinal(), Menu.NONE, type.titleResId);
			item.setChecked(type == current);
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					selector.selectMapType(type);
					return true;
				}
			});
		}
		menu.setGroupCheckable(R.id.mapTypeGroup, true, true);
	}

	interface MapTypeSelector {
		void selectMapType(MapProvider type);
	}

	/** Points of a circle of radius metres around the center, every 10 degrees. */
	private static List<LatLng> circlePoints(LatLng center, double radius) {
		List<LatLng> points = new ArrayList<>();
		// The radius in metres divided by the mean Earth radius of 6371 km gives the angular
		// distance; 500 m is about 7.85e-5 rad. Each point comes from the spherical
		// destination-point formula at bearing theta.
		double angular = radius / 6371000d;
		double lat1 = Math.toRadians(center.getLatitude());
		double lng1 = Math.toRadians(center.getLongitude());
		// Bearings run from 0 to 360 inclusive, 37 points, so the last point repeats the first and
		// closes the ring.
		for (int bearing = 0; bearing <= 360; bearing += 10) {
			double theta = Math.toRadians(bearing);
			double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angular) + Math.cos(lat1) * Math.sin(angular) * Math.cos(theta));
			double lng2 = lng1 + Math.atan2(Math.sin(theta) * Math.sin(angular) * Math.cos(lat1),
					Math.cos(angular) - Math.sin(lat1) * Math.sin(lat2));
			points.add(new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2)));
		}
		return points;
	}

	/**
	 * Keeps the radius so that setCenter can rebuild every polygon point around the new centre and
	 * move the label marker with it.
	 */
	private static class MapboxCircle implements MapCircle {
		private final Polygon polygon;
		private final MarkerView marker;
		private final int radius;

		MapboxCircle(Polygon polygon, MarkerView marker, int radius) {
			this.polygon = polygon;
			this.marker = marker;
			this.radius = radius;
		}

		@Override
		public void setCenter(double lat, double lng) {
			LatLng center = new LatLng(lat, lng);
			polygon.setPoints(circlePoints(center, radius));
			marker.setPosition(center);
		}
	}

	/**
	 * Marker images: sizes in dp and tinted raw images.
	 */
	public static class MarkerGraphics {
		private final Context context;

		MarkerGraphics(Context context) {
			this.context = context;
		}

		public float dpToPx(float dp) {
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		}

		/** The raw image scaled to a square of sizePx and painted in color. */
		public Bitmap tintedBitmap(int rawRes, int color, int sizePx) {
			// The raw image is scaled to a sizePx square. SRC_IN then keeps its alpha shape but
			// paints every visible pixel in color.
			Bitmap source = BitmapFactory.decodeResource(context.getResources(), rawRes);
			Bitmap result = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
			new Canvas(result).drawBitmap(Bitmap.createScaledBitmap(source, sizePx, sizePx, true), 0, 0, paint);
			return result;
		}

		public Icon tintedIcon(int rawRes, int color, int sizePx) {
			return IconFactory.getInstance(context).fromBitmap(tintedBitmap(rawRes, color, sizePx));
		}

		/** The drawable at its own size, or 24 dp when it has none. */
		public Bitmap toBitmap(Drawable drawable) {
			// A drawable without an intrinsic size, such as a ColorDrawable reporting -1, falls
			// back to 24 dp. setBounds gives draw the area to fill.
			int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) dpToPx(24f);
			int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) dpToPx(24f);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(new Canvas(bitmap));
			return bitmap;
		}
	}
}
