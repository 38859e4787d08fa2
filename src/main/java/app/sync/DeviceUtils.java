package app.sync;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.tracking.TrackingStarter;

import jonathanfinerty.once.Once;

import java.util.Locale;

public class DeviceUtils {
	/**
	 * Prefers the stored account id; only when it is null or empty is an id read from the device
	 * instead.
	 */
	public static String getDeviceId(Context context) {
		String accountId = new Preferences(context).getAccountId();
		if (accountId == null || accountId.isEmpty()) {
			return readDeviceId(context);
		}
		return accountId;
	}

	/**
	 * Accepts 7 to 16 digits with no leading zero: "5551234" passes, but "0551234" and "+5551234"
	 * do not.
	 */
	public static boolean isValidPhoneNumber(String s) {
		return s != null && s.matches("[1-9]\\d{6,15}");
	}

	private static String readDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		// Without READ_PHONE_STATE the telephony id is never queried, so deviceId stays null and
		// the built fallback id is used.
		boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
		if (permitted) {
			deviceId = telephonyManager.getDeviceId();
		}

		if (deviceId == null || deviceId.equals("") || !deviceId.matches("[0-9]+")) {
			deviceId = buildFallbackId(context);
		} else if (deviceId.equals("000000000000000")) {
			deviceId = "1234";
		}
		return deviceId;
	}

	/**
	 * Builds a numeric id from build properties, the Wi-Fi MAC address and the Android id.
	 */
	private static String buildFallbackId(Context context) {
		String mac = "";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				mac = wifiInfo.getMacAddress();
				if (mac == null) {
					mac = "";
				}
			}
		}

		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			androidId = "0000000000000000";
		}

		// Gives 15 characters: "90", eight single digits from build fields, two from the MAC hash
		// padded ("07" for 7), and three from the Android id hash.
		return "90" + hashMod10(Build.BRAND + Build.MANUFACTURER) + hashMod10(Build.DEVICE) + hashMod10(Build.HOST) + hashMod10(Build.MODEL) + hashMod10(Build.PRODUCT) + hashMod10(Build.TAGS) + hashMod10(Build.TYPE) + hashMod10(Build.USER) + String.format(Locale.US, "%02d", hashModulo(mac, 100)) + String.format(Locale.US, "%03d", hashModulo(androidId, 1000));
	}

	private static int hashMod10(String v) {
		return hashModulo(v, 10);
	}

	/**
	 * Adds up the base-mod digits of |hashCode| modulo mod. For example, with mod 10 and h = 1234
	 * r goes 4, 7, 9, then 10 % 10 = 0.
	 */
	private static int hashModulo(String v, int mod) {
		int r = 0;
		long h = Math.abs(v.hashCode());
		while (h != 0) {
			r = (int) ((r + h % mod) % mod);
			h /= mod;
		}
		return r;
	}

	public static void updateAccount(String accountId, Context context) {
		if (accountId == null || context == null) {
			return;
		}
		final Preferences preferences = new Preferences(context);
		String currentAccount = preferences.getAccountId();
		// An unchanged account is a no-op; any change resets sync state and resumes tracking.
		if (!accountId.equals(currentAccount)) {
			// The old id is kept as previous only when there was a non-empty one.
			boolean logOut = currentAccount != null && !currentAccount.isEmpty();
			preferences.setAccountId(accountId);

			if (logOut) {
				preferences.setPreviousAccountId(currentAccount);
			}

			// Clearing key and token drops sync state that belonged to the old account.
			preferences.setSyncKey("");
			preferences.setSyncToken("");

			TrackerApplication.getInstance().onAccountChanged();
			SyncDatabase.getInstance(context).reset(0);
			Once.markDone("fullTaskSync");

			TrackingStarter.resumeTracking(context);
		}
	}

	/**
	 * Stores the server settings and restarts tracking when the server or port changed.
	 */
	public static void updateServerSettings(String server, String port, Context context) {
		Preferences preferences = new Preferences(context);
		// Old values must be read before setServerSettings overwrites them; the port is turned
		// into a string so it can be compared with the new one.
		String oldServer = preferences.getServer();
		String oldPort = preferences.getPort() + "";
		preferences.setServerSettings(server, port);

		boolean renew = false;
		// An empty server is compared with "server.example", so clearing it restarts tracking only
		// if the stored one differs; the port does the same with "47770".
		if (!TextUtils.isEmpty(server)) {
			if (!oldServer.equals(server))  {
				renew = true;
			}
		} else  {
			if (!oldServer.equals("server.example")) {
				renew = true;
			}
		}

		if (!TextUtils.isEmpty(port)) {
			if (!oldPort.equals(port))  {
				renew = true;
			}
		} else  {
			if (!oldPort.equals("47770")) {
				renew = true;
			}
		}

		if (renew) {
			TrackingStarter.resumeTracking(context);
		}
	}
}
