/*
 * Sends every log call to android.util.Log under one tag, so all output can be filtered by it. The
 * overloads differ only in level and in whether a throwable's stack trace is attached.
 */
package app;

import android.util.Log;

/**
 * The app's single logger, over android.util.Log.
 */
public class Logger {
	private static final String TAG = "Tracker";

	public static void log(Object message) {
		// String.valueOf turns a null message into the text "null" instead of throwing.
		Log.i(TAG, String.valueOf(message));
	}

	public static void log(Throwable e) {
		Log.w(TAG, e);
	}

	public static void logError(Throwable e) {
		Log.e(TAG, "", e);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void debug(String format, Object... args) {
		Log.d(TAG, String.format(format, args));
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void error(Throwable e) {
		Log.e(TAG, "", e);
	}

	public static void error(String message, Throwable e) {
		Log.e(TAG, message, e);
	}

	public static void error(Throwable e, String message) {
		Log.e(TAG, message, e);
	}
}
