// Stand-in for the "once" tag store (one-off / rate-limited actions by tag), which Maven Central
// does not serve. Keeps the last time each tag was done in SharedPreferences.
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public class Analytics {
	private static final String DONE = "done_";
	private static final String TODO = "todo_";

	private static SharedPreferences store;

	public static void init(Context context) {
		store = context.getApplicationContext().getSharedPreferences("once_tags", Context.MODE_PRIVATE);
	}

	/** Marks the tag as to be done. */
	public static void start(String tag) {
		store.edit().putBoolean(TODO + tag, true).apply();
	}

	/** Marks the tag as done now and clears its to-do mark. */
	public static void finish(String tag) {
		store.edit().putLong(DONE + tag, System.currentTimeMillis()).remove(TODO + tag).apply();
	}

	public static void logEvent(String tag) {
		markCalled(tag);
	}

	public static void markCalled(String tag) {
		store.edit().putLong(DONE + tag, System.currentTimeMillis()).apply();
	}

	/** True when the tag was done within the given time span. */
	public static boolean wasRecorded(TimeUnit unit, long amount, String tag) {
		return wasRecentlyCalled(unit.toMillis(amount), tag);
	}

	/** True when the tag was done within the last {@code millis} ms. */
	public static boolean wasRecentlyCalled(long millis, String tag) {
		long last = store.getLong(DONE + tag, -1);
		return last >= 0 && System.currentTimeMillis() - last <= millis;
	}
}
