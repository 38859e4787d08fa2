/*
 * Reads and writes the app's settings and small stored state through typed helpers over one
 * SharedPreferences that is fetched on first use. Plain values go through the string and boolean
 * helpers, and numbers go through getInt, which also accepts text. Byte arrays are stored as
 * Base85 text and objects as JSON through JsonMappers.mapper. Every write uses apply(), so a later
 * read in the same process sees the new value at once while the disk copy may lag. Missing or
 * unreadable values fall back to per-key defaults instead of failing.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.status.StatusInfoBundle;
import com.elralix.android.tracker.task.entity.TaskPeriod;

import app.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;

import java.io.IOException;

/**
 * Settings and small stored state over the default shared preferences. The context is resolved
 * on first use, so an instance may be built before the context is attached.
 */
public class Preferences {
	/**
	 * Used when no server is stored or the stored one is empty.
	 */
	private static final String DEFAULT_SERVER = "server.example";
	private static final int DEFAULT_PORT = 47770;
	private static final String DEFAULT_MIGRATION_URL = "https://saas.tracker.example/mobile-migration/android_tracker.json";
	private static final String DEFAULT_TRACKING_TYPE = "high";
	/**
	 * Default profile while plugged in; isGooglePlayRequired compares both profiles against the
	 * text "precise".
	 */
	private static final String DEFAULT_PLUGGED_TRACKING_TYPE = "precise";

	/**
	 * May be null; prefs() and getDeviceId then use the application instance.
	 */
	private final Context context;
	/**
	 * Null until prefs() first fetches and caches it.
	 */
	private SharedPreferences prefs;

	public Preferences(Context context) {
		this.context = context;
	}

	/**
	 * Fetches the default preferences once and caches them, so every helper shares one instance.
	 */
	private SharedPreferences prefs() {
		if (prefs == null) {
			Context c = context != null ? context : TrackerApplication.getInstance();
			prefs = PreferenceManager.getDefaultSharedPreferences(c);
		}
		return prefs;
	}

	private String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	private void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	private boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	private void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	/** Reads a number stored either as an int or as text (as preference screens store it). */
	private int getInt(String key, int def) {
		// Reads through getAll() instead of getInt, so a value stored as either an int or text can
		// be read without a ClassCastException.
		Object value = prefs().getAll().get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				// Example: a screen stores "60 ", and trim and parse give 60, while "abc" falls
				// back to def; any other type, such as a Boolean, also yields def.
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	private byte[] getBytes(String key) {
		String s = getString(key, null);
		// Null means the key is absent; otherwise the text is turned back into the bytes putBytes
		// stored.
		return s == null ? null : Base85.decode(s);
	}

	private void putBytes(String key, byte[] value) {
		// A null value reaches putString as null, which SharedPreferences treats as removing the
		// key.
		putString(key, value == null ? null : Base85.encode(value));
	}

	private <T> T getJson(String key, Class<T> type) {
		String json = getString(key, null);
		// Missing and empty text both read as null, with nothing logged.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return JsonMappers.mapper.readValue(json, type);
		} catch (IOException e) {
			// A stored value that no longer parses is logged and read as null, and the stored text
			// stays in place.
			Logger.error("Can't read " + key, e);
			return null;
		}
	}

	private void putJson(String key, Object value) {
		try {
			// A null value removes the key; a serialization failure is logged and the previous
			// value stays.
			putString(key, value == null ? null : JsonMappers.mapper.writeValueAsString(value));
		} catch (IOException e) {
			Logger.error("Can't write " + key, e);
		}
	}

	// account, device and server

	public String getAccountId() {
		return getString("account_id", null);
	}

	public void setAccountId(String accountId) {
		putString("account_id", accountId);
	}

	public String getPreviousAccountId() {
		return getString("previous_account_id", null);
	}

	public void setPreviousAccountId(String accountId) {
		putString("previous_account_id", accountId);
	}

	public void setSyncKey(String syncKey) {
		putString("sync_key", syncKey);
	}

	public void setSyncToken(String syncToken) {
		putString("sync_token", syncToken);
	}

	public String getDeviceId() {
		// Resolves the context the same way prefs() does, because the id comes from DeviceUtils
		// and not from the preferences.
		Context c = context != null ? context : TrackerApplication.getInstance();
		return DeviceUtils.getDeviceId(c);
	}

	public byte[] getUserData() {
		return getBytes("user_data");
	}

	public String getServer() {
		String server = getString("server", null);
		// Empty text counts as unset, so clearing the field restores the default server.
		return TextUtils.isEmpty(server) ? DEFAULT_SERVER : server;
	}

	public int getPort() {
		// A port stored as text by setServerSettings is parsed by getInt; empty or non-numeric
		// text gives DEFAULT_PORT.
		return getInt("port", DEFAULT_PORT);
	}

	/** Empty values fall back to the defaults. */
	public void setServerSettings(String server, String port) {
		// Both values are stored as text in one edit; getServer and getPort map empty ones to
		// their defaults when they are read.
		prefs().edit().putString("server", server).putString("port", port).apply();
	}

	public String getMigrationUrl() {
		return getString("migration_url", DEFAULT_MIGRATION_URL);
	}

	// tracking profiles: regular = tracking_*, precise = tracking_*_plugged

	public String getTrackingType() {
		return getString("tracking_type", DEFAULT_TRACKING_TYPE);
	}

	public void resetTrackingType() {
		// Writes the default explicitly rather than removing the key.
		putString("tracking_type", DEFAULT_TRACKING_TYPE);
	}

	public String getPluggedTrackingType() {
		return getString("tracking_type_plugged", DEFAULT_PLUGGED_TRACKING_TYPE);
	}


	/** Seconds. */
	public int getRegularInterval() {
		return getInt("tracking_interval", 60);
	}

	/**
	 * The plugged-in profile uses the key with the _plugged suffix and a tighter default of 5
	 * seconds, against 60 for the regular one.
	 */
	public int getPreciseInterval() {
		return getInt("tracking_interval_plugged", 5);
	}

	/** Metres. */
	public int getRegularDistance() {
		return getInt("tracking_distance", 100);
	}

	public int getPreciseDistance() {
		return getInt("tracking_distance_plugged", 10);
	}

	public boolean isRegularBearingEnabled() {
		return getBoolean("tracking_angle_enabled", true);
	}

	public boolean isPreciseBearingEnabled() {
		return getBoolean("tracking_angle_plugged_enabled", true);
	}

	/** Degrees. */
	public float getRegularBearingThreshold() {
		// The stored whole number widens to float: 30 degrees by default here, 15 for the precise
		// profile.
		return getInt("tracking_angle", 30);
	}

	public float getPreciseBearingThreshold() {
		return getInt("tracking_angle_plugged", 15);
	}

	public int getLocationSource() {
		// 0 when never set or not a number.
		return getInt("location_source", 0);
	}

	// tracking state

	public boolean isTrackingEnabled() {
		return getBoolean("tracking_enabled", false);
	}

	public void setTrackingEnabled(boolean enabled) {
		putBoolean("tracking_enabled", enabled);
	}

	/** The fused provider (Play services) serves every mode but "precise". */
	public boolean isGooglePlayRequired() {
		// True unless both profiles are "precise"; for example, regular "high" with plugged
		// "precise" still needs it.
		return !"precise".equals(getTrackingType()) || !"precise".equals(getPluggedTrackingType());
	}

	public boolean isFirstLaunch() {
		return getBoolean("first_launch", true);
	}

	public void setFirstLaunch(boolean firstLaunch) {
		putBoolean("first_launch", firstLaunch);
	}

	// schedule: times as HHMM

	public boolean isScheduleEnabled() {
		return getBoolean("schedule_enabled", false);
	}

	public boolean shouldCancelAlarms() {
		// Alarms are kept only while the schedule is on.
		return !isScheduleEnabled();
	}

	public int getScheduleStart() {
		// In the HHMM form, 900 means 09:00 and 1800 means 18:00.
		return getInt("start_time", 900);
	}

	public int getScheduleStop() {
		return getInt("finish_time", 1800);
	}

	public boolean isScheduleEveryDay() {
		return getBoolean("schedule_every_day", false);
	}

	/** Joda day of week, 1 = Monday. */
	public boolean isScheduleDay(int dayOfWeek) {
		// Each weekday has its own key, such as schedule_day_1 for Monday, and a day never set
		// counts as scheduled.
		return getBoolean("schedule_day_" + dayOfWeek, true);
	}

	// premium

	public boolean isPremiumGis() {
		return getBoolean("premium_gis", false);
	}

	public void setPremiumGis(boolean premiumGis) {
		putBoolean("premium_gis", premiumGis);
	}

	// terms, privacy and service config

	public String getTermsOfUse() {
		return getString("tos", null);
	}

	public void saveTos(String tos) {
		putString("tos", tos);
	}

	public String getPrivacyPolicyUrl() {
		return getString("privacy_policy_link", null);
	}

	public void savePrivacyPolicyLink(String link) {
		putString("privacy_policy_link", link);
	}

	/** Google's terms apply while the Google map is in use. */
	public boolean isGoogleTosEnabled() {
		return useGoogleMap();
	}

	public String getServiceConfigJson() {
		return getString("service_config", null);
	}

	public void setServiceConfig(String json) {
		putString("service_config", json);
	}

	// supervisor status

	public StatusInfoBundle getStatusInfoBundle() {
		return getJson("status_info_bundle", StatusInfoBundle.class);
	}

	public void setStatusInfoBundle(StatusInfoBundle bundle) {
		putJson("status_info_bundle", bundle);
	}

	public Integer getStatusId() {
		// contains() is checked first, so an unset status reads as null rather than 0.
		return prefs().contains("status_id") ? prefs().getInt("status_id", 0) : null;
	}

	public long getStatusChangeDate() {
		// 0 when no change was ever stored.
		return prefs().getLong("status_change_date", 0);
	}

	public void setStatusId(Integer statusId, long changeDate) {
		// The id and its date are applied together in one editor; a null id removes the key, so
		// getStatusId returns null, while the date is still written.
		SharedPreferences.Editor editor = prefs().edit();
		if (statusId == null) {
			editor.remove("status_id");
		} else {
			editor.putInt("status_id", statusId);
		}
		editor.putLong("status_change_date", changeDate).apply();
	}

	// server controls (user buttons)

	public void setControls(byte[] controls) {
		putBytes("controls", controls);
	}

	public byte[] getControls() {
		// Null when no controls were stored.
		return getBytes("controls");
	}


	// tasks

	/** The interval of the period the task list shows. */
	public Interval getTaskDateRange() {
		// The flag picks UTC or the device zone, so the same stored period gives bounds that shift
		// with the chosen zone.
		DateTimeZone zone = useUtcTimeZone() ? DateTimeZone.UTC : DateTimeZone.getDefault();
		return getTaskPeriod().getInterval(zone);
	}

	public void saveSyncDate(DateTime syncDate) {
		// Null removes the key; otherwise the instant is stored as epoch milliseconds and its zone
		// is dropped.
		if (syncDate == null) {
			prefs().edit().remove("sync_date").apply();
		} else {
			prefs().edit().putLong("sync_date", syncDate.getMillis()).apply();
		}
	}

	public boolean useUtcTimeZone() {
		return getBoolean("use_utc_time_zone", false);
	}

	// chat, map and misc

	public String getChatDraft() {
		// Returns empty text, not null, when no draft is saved.
		return getString("chat_draft", "");
	}

	public void setChatDraft(String draft) {
		putString("chat_draft", draft);
	}

	public boolean isTimeMismatch() {
		return getBoolean("time_mismatch", false);
	}

	public void setTimeMismatch(boolean mismatch) {
		putBoolean("time_mismatch", mismatch);
	}

	public boolean isInternetWarningEnabled() {
		return getBoolean("internet_warning", true);
	}

	public boolean useGoogleMap() {
		return getBoolean("use_google_map", true);
	}

	public MapSettings getMapSettings() {
		return getJson("map_settings", MapSettings.class);
	}

	public void setMapSettings(MapSettings mapSettings) {
		putJson("map_settings", mapSettings);
	}

	/** The current local time, for file names. */
	public String getTimestamp() {
		// Uses the device zone; the pattern gives sortable names of 15 characters: the date, an
		// underscore, then the 24-hour time.
		return DateTimeFormat.forPattern("yyyyMMdd_HHmmss").print(new DateTime());
	}

	/** The task list's period (key read by getTaskDateRange). */
	public TaskPeriod getTaskPeriod() {
		try {
			// The enum is stored by name, so renaming a constant turns old stored values into
			// unknown names.
			return TaskPeriod.valueOf(getString("task_period", TaskPeriod.ALL.name()));
		} catch (IllegalArgumentException e) {
			// An unknown stored name falls back to ALL instead of failing.
			return TaskPeriod.ALL;
		}
	}

	public void setTaskPeriod(TaskPeriod period) {
		// period must not be null, since name() is called on it.
		putString("task_period", period.name());
	}
}
