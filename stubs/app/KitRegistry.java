// Stand-in for the crash-reporting kit registry (not served by Maven Central): reports nothing.
package app;

import android.content.Context;

public class KitRegistry {

	public static void with(Context context, Object... kits) {
	}
}
