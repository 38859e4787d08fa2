package app.sync;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * Location helpers for the map.
 */
public class LocationUtils {
	private static final float REGION_RADIUS_METERS = 1000f;

	/**
	 * True when the point lies within a kilometre of the reference point.
	 */
	public static boolean isInRegion(double lat, double lng, double refLat, double refLng) {
		float[] distance = new float[1];
		Location.distanceBetween(lat, lng, refLat, refLng, distance);
		return distance[0] <= REGION_RADIUS_METERS;
	}

	/**
	 * The newest last known fix of the enabled providers; null without a location permission or
	 * a fix.
	 */
	public static Location getLastKnownLocation(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}
}
