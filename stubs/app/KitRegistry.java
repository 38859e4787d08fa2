// Stand-in for the crash-reporting kit registry (not served by Maven Central): keeps the kits,
// reports nothing.
package app;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KitRegistry {
	private static List<Object> kits = Collections.emptyList();

	public static void with(Context context, Object... kits) {
		KitRegistry.kits = Arrays.asList(kits);
	}
}
