/*
 * Gates the start of the tracking service behind device checks, an optional Google Play services
 * check and the fine location permission, opening a dialog activity when a check fails.
 * startTracking runs checkGooglePlay, which runs checkPrerequisites first, then requests the
 * permission through RxPermissions and starts TrackingService once granted; a refusal turns the
 * tracking-enabled preference off. Stopping goes through a global broadcast, stopTracking also
 * clears that preference, and resumeTracking restarts the service only while the preference is
 * set.
 */
package com.elralix.android.tracker.tracking;

import app.sync.AppUtils;
import app.sync.Preferences;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.cnaitrack.cnai.tracker.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.activity.GpsDialog;
import com.elralix.android.tracker.activity.NoGooglePlayDialog;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public final class TrackingStarter 
{
	private static boolean checkPrerequisites(Context context)
	{
		Preferences settings = new Preferences(context);
		String reason = null;
		// Location must be on at all; a GPS check follows only when either stored tracking type is
		// precise, the empty branch leaving reason null otherwise.
		if (!AppUtils.isLocationEnabled(context))
			reason = "no_location";
		else if (!("precise".equals(settings.getPluggedTrackingType())) && !"precise".equals(settings.getTrackingType()))
			;
		else if (!((LocationManager)context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER))
			reason = "no_gps";
		
		if (reason != null)
		{
			// The reason string, no_location or no_gps, travels to GpsDialog as the reason extra;
			// NEW_TASK lets a non-activity context start it.
			showReasonDialog(context, reason);
			return false;
		}
		
		return true;
	}
	
	private static void showReasonDialog(Context context, String reason)
	{
		Intent i = new Intent(context, GpsDialog.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("reason", reason);
		context.startActivity(i);
	}
	
    public static void startTracking(final Context context)
    {
		if (!checkGooglePlay(context))
			return;

		RxPermissions.getInstance(context)
			.requestEach(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
			.subscribe(new Subscriber() {
				@Override public void onNext(Object permission) {
					handlePermission((Permission) permission);
				}

				public void handlePermission(Permission permission) {
					Log.i("Permissions", permission.toString());
					// requestEach emits one Permission per name, here just fine location; on
					// Android O and later the service is started as a foreground service, which
					// the platform then expects to call startForeground promptly.
					if (permission.granted) {
						Intent i = new Intent(context, TrackingService.class);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
							context.startForegroundService(i);
						else
							context.startService(i);
					} else if (permission.shouldShowRequestPermissionRationale) {
						// A denial that still allows a rationale means the user may be asked
						// again; the other branch is a denial the system will not ask about again,
						// and both switch tracking off.
						Toast.makeText(context, R.string.location_denied_toast, Toast.LENGTH_LONG).show();
						new Preferences(context).setTrackingEnabled(false);
					} else {
						Toast.makeText(context, R.string.location_denied_never_ask_toast, Toast.LENGTH_LONG).show();
						new Preferences(context).setTrackingEnabled(false);
					}
				}

				@Override public void onCompleted() {}

				@Override public void onError(Throwable e) {}
			});
    }

	public static void stopTracking(Context context)
	{
		shutdownService(context, true);
	}

	private static void shutdownService(Context context, boolean fully)
	{
		// Only a full shutdown clears the preference, which resumeTracking relies on to restart
		// after its own shutdown broadcast.
		if (fully)
			new Preferences(context).setTrackingEnabled(false);

		Intent i = new Intent("com.elralix.xgps.tracker.SHUTDOWN_SERVICE");
		context.sendBroadcast(i);
	}

	public static boolean checkGooglePlay(Context context)
	{
		if (!checkPrerequisites(context))
			return false;
		
		Preferences settings = new Preferences(context);
		if (!settings.isGooglePlayRequired())
			return true;

		// Any status other than SUCCESS opens NoGooglePlayDialog with that status as resultCode.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (status != ConnectionResult.SUCCESS)
		{
			Intent i = new Intent(context, NoGooglePlayDialog.class);
			i.putExtra("resultCode", status);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			return false;
		}
		
		return true;
	}

	public static void resumeTracking(Context context)
	{
		Preferences settings = new Preferences(context);
		if (settings.isTrackingEnabled())
		{
			shutdownService(context, false);
			startTracking(context);
		}
	}
}
