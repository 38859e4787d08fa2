package app;

import android.content.Context;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Library set-up done once at application start.
 */
public class AppInitializer {

	public static void init(Context context) {
		JodaTimeAndroid.init(context);
	}
}
