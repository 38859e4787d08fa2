package app.sync;

import android.content.Intent;

/**
 * State of the tracking service, broadcast as SERVICE_STATE_CHANGED with the name under "state".
 */
public enum ServiceState {
	DISABLED,
	STANDBY,
	CONNECTING,
	CONNECTED;

	public static final String ACTION = "com.elralix.xgps.tracker.SERVICE_STATE_CHANGED";

	private static final String EXTRA_STATE = "state";

	public boolean isActive() {
		return this != DISABLED;
	}

	public Intent toIntent() {
		Intent intent = new Intent(ACTION);
		intent.putExtra(EXTRA_STATE, name());
		return intent;
	}

	public static ServiceState fromIntent(Intent intent) {
		String name = intent.getStringExtra(EXTRA_STATE);
		return name == null ? DISABLED : valueOf(name);
	}
}
