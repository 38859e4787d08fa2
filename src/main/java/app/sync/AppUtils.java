/*
 * Static helpers that read the screen size class, convert dp to pixels, check the GPS and network
 * providers, and build a HashMap from a flat argument list.
 */
package app.sync;

import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Small device and collection helpers.
 */
public class AppUtils {

	public static boolean isLargeScreen(Context context) {
		// The mask keeps only the size bits of screenLayout, so both LARGE and XLARGE pass the
		// test.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static float dpToPx(int dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** True when any location provider is on. */
	public static boolean isLocationEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A missing LocationManager counts as location off.
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/** Builds a map from alternating keys and values. */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> mapOf(Object... keysAndValues) {
		Map<K, V> map = new HashMap<>();
		// A trailing key without a value is dropped. For ("a", 1, "b") the loop runs once, because
		// i + 1 < 3 fails at i = 2. A repeated key keeps its last value.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
		}
		return map;
	}
}
