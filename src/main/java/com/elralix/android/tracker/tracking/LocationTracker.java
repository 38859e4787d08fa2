/*
 * Collects device positions and stores those worth keeping as track points. Fixes come either from
 * the platform GPS provider or from the fused Google API client, chosen in start from the provider
 * mode string that the preciseMode flag selects from settings. Both paths feed handleLocation,
 * which records a fix once distance, elapsed time or bearing change since the last stored point
 * passes its threshold. record writes through SyncDatabase, updates lastRecord and the static
 * lastLocation, and sends a local broadcast; recordFix and recordEvent store points without that
 * filtering.
 */
package com.elralix.android.tracker.tracking;

import app.Logger;
import app.sync.Preferences;
import app.sync.SyncDatabase;
import app.sync.TrackPoint;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.LinkedList;
import java.util.List;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener
{
    private final Context context;
	private final SyncDatabase storage;
	private final Preferences settings;
	private GpsStatus.Listener gpsStatusListener;
	private LocationListener locationListener;

    private GoogleApiClient apiClient;
	private boolean preciseMode;
	/**
	 * Last stored point, seeded from storage so thresholds keep counting from the previous
	 * session's final point; while null, the next fix is always recorded.
	 */
	private TrackPoint lastRecord;
	/**
	 * Satellites used in the latest GPS fix, written by the GPS status listener and copied into
	 * each recorded point; it is only updated while GPS listening is active.
	 */
	private int satelliteCount = 0;

	/**
	 * Static so getLastLocation can serve it; isBearingChanged compares against it, so it holds
	 * the last stored fix, not the last received one.
	 */
	private static Location lastLocation;

	public LocationTracker(Context context, SyncDatabase storage)
	{
		this.context = context;
		this.storage = storage;
		settings = new Preferences(context);
		this.lastRecord = this.storage.getLastPoint();
	}

    public boolean getPreciseMode()
    {
        return preciseMode;
    }
    
    public void setPreciseMode(boolean preciseMode)
    {
		this.preciseMode = preciseMode;
    }

	private void startGpsListening()
	{
		LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A cached GPS fix, if any, goes through the same filtering before live updates begin.
		Location last = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null)
			handleLocation(last);

		locationListener = new LocationListener()
		{
			@Override public void onProviderDisabled(String provider) {}
			@Override public void onProviderEnabled(String provider) {}

			@Override
			public synchronized void onLocationChanged(Location location)
			{
				handleLocation(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{

			}
		};

		// Updates every 3 seconds with no minimum distance; handleLocation does all the thinning.
		locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3_000L, 0.0f, locationListener);

		gpsStatusListener = new GpsStatus.Listener()
		{
			@Override
			public void onGpsStatusChanged(int event)
			{
				if (event == GpsStatus.GPS_EVENT_STOPPED || event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
					LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					GpsStatus status = locationManager.getGpsStatus(null);
					satelliteCount = countUsedSatellites(status);
				}
			}
		};
		locMgr.addGpsStatusListener(gpsStatusListener);
	}

	private void stopGpsListening()
	{
		LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		if (locationListener != null)
			locMgr.removeUpdates(locationListener);

		if (gpsStatusListener != null)
			locMgr.removeGpsStatusListener(gpsStatusListener);
	}

    private void connectGoogleApi()
    {
		Logger.debug("Starting LBS");

		if (apiClient == null || !apiClient.isConnected())
		{
			apiClient = new GoogleApiClient.Builder(context)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		}

		apiClient.connect();
    }

    private void disconnectGoogleApi()
    {
       	Logger.debug("Stopping LBS");
       	if (apiClient == null)
			return;

		try
		{
			// Removing updates from a client that is not connected can throw, so the failure is
			// logged and disconnection goes on.
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		}
		catch(Exception e)
		{
			Logger.error("Error while stopping LBS", e);
		}

		if (apiClient.isConnected())
        	apiClient.disconnect();

		apiClient.unregisterConnectionCallbacks(this);

		apiClient = null;
    }

    public synchronized void start()
    {
		// Existing GPS listeners are removed first, so calling start again, for instance after
		// preciseMode changes, does not leave two sets registered.
		stopGpsListening();
		
    	String mode = getProviderMode();
    	if (mode.equals("precise")) {
    		// A fused client left from an earlier mode would deliver fixes alongside the GPS.
    		disconnectGoogleApi();
    		startGpsListening();
    	} else
    	    connectGoogleApi();
    }

    public synchronized void stop()
    {
		stopGpsListening();
		disconnectGoogleApi();
    }

	private void handleLocation(Location location)
	{
		Logger.debug("Received location " + location + "; provider = " + location.getProvider());
		// Any one of the three tests is enough; every fix arriving here is stored with type 2.
		if (isDistanceToRecord(location) || isTimeToRecord(location) || isBearingChanged(location))
			record(location, 2, settings.getLocationSource(), null);
	}

	private boolean isTimeToRecord(Location location)
	{
		// Compares fix timestamps in milliseconds: with a 60-second interval, a fix 59,000 ms
		// after the last point is skipped and one at 60,000 ms is kept.
		return (lastRecord == null) || (location.getTime() - lastRecord.getTime() >= getTimeThreshold());	
	}

	private boolean isDistanceToRecord(Location location)
	{
		return isDistanceAtLeast(location, getDistanceThreshold());
	}
	
	private boolean isDistanceAtLeast(Location location, double distanceKm)
	{		
		return (lastRecord == null) || (lastRecord.distanceTo(location) >= distanceKm);
	}
	
	private boolean isBearingChanged(Location location)
	{
		if (isBalancedMode())
			return false; // Not for balanced mode

		if (getPreciseMode() && !settings.isPreciseBearingEnabled())
			return false;

		if (!getPreciseMode() && !settings.isRegularBearingEnabled())
			return false;

		if (lastLocation == null)
			return true; // First received location
		
		if (!lastLocation.hasBearing() && location.hasBearing())
			return true; // Bearing first received
				
		if (lastLocation.hasBearing() && !location.hasBearing())
			return false; // Bearing lost

		// No need to check bearing threshold if distance isn't significant.
		if (!isDistanceAtLeast(location, 0.012f))
			return false;

		// Compute bearings delta
		float deltaBearing = Math.abs((lastLocation.getBearing() - location.getBearing() + 540) % 360 - 180);
		// The delta above folds the difference into -180..180 before taking its size: from 350 to
		// 10 degrees, (350 - 10 + 540) % 360 - 180 = -20, so 20 degrees rather than 340. The 0.012
		// km gate before it means moves under 12 m never count as turns.
		float bearingThreshold = getPreciseMode() ? settings.getPreciseBearingThreshold() : settings.getRegularBearingThreshold();
		return (deltaBearing >= bearingThreshold);
	}

    private void record(Location location, int type, int source, String value)
    {
    	// Set before the point is built, so events and fixes alike become the reference for
    	// bearing checks and getBestLastLocation.
    	lastLocation = location;
    	boolean lowAccuracy = isFusedLowAccuracy(location);
		int precision = (int)location.getAccuracy();
		// 1 = low-accuracy fused fix, 2 = no satellites in use, 0 = otherwise
		int fixStatus = lowAccuracy ? 1 : (satelliteCount > 0 ? 0 : 2);

		// Speed goes from m/s to km/h and is truncated after adding 0.6, so fractions of 0.4 or
		// more round up: 4 m/s is 14.4 km/h and is stored as 15.
		lastRecord = new TrackPoint(
				location.getLatitude(),
				location.getLongitude(),
				(int)(location.getSpeed() * 3.6 + 0.6),
				(int)location.getBearing(),
				satelliteCount,
				type,
				location.getTime(),
				source,
				fixStatus,
				precision,
				value
		);

		storage.addPoint(lastRecord);
		Intent intent = new Intent("com.elralix.xgps.tracker.LOCATION_RECORDED");
		intent.putExtra("location", location);
		LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
	}

    public synchronized void recordFix(int loc_event, int loc_source)
    {
		// Fix types are offset by 10 from the event code, so event 3 is stored as type 14, apart
		// from the type 2 used for filtered fixes.
		int type = loc_event + 10;
		Location loc;
        // Without fine location permission, a blank GPS-provider Location with zero coordinates
        // and time is recorded.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			loc = getBestLastLocation();
    	else
			loc = new Location(LocationManager.GPS_PROVIDER);
		record(loc, type, loc_source, null);
    }

	public void recordEvent(int event, String value)
	{
    	Location loc;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			loc = getBestLastLocation();
    	else
			loc = new Location(LocationManager.GPS_PROVIDER);

		// Events are always stamped with the current time, whatever the age of the position used.
		loc.setTime(System.currentTimeMillis());

		record(loc, event, settings.getLocationSource(), value);
	}
	
	@Override
	public void onConnected(Bundle connectionHint) 
	{
		LocationRequest request = LocationRequest.create();

		// Balanced mode asks for balanced power at a 30 s interval, 10 s fastest; other modes ask
		// for high accuracy at 8 s and 4 s, with no displacement filter in either case.
		boolean balanced = isBalancedMode();
		request.setPriority(balanced ?
			LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY :
			LocationRequest.PRIORITY_HIGH_ACCURACY);
		request.setFastestInterval(balanced ? 10_000L : 4_000L);
		request.setInterval(balanced ? 30_000L : 8_000L);
		request.setSmallestDisplacement(0f);

		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
	}

	@Override
	public void onConnectionSuspended(int cause) 
	{
		Logger.debug("Google connection suspended: " + cause);
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) 
	{
		Logger.debug("Google connection failed: " + result);
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		handleLocation(location);
	}

	private boolean isBalancedMode()
	{
		String mode = getProviderMode();
		return mode.equals("balanced");
	}

	private static boolean isFusedLowAccuracy(Location location)
	{
		// Fused fixes count as low accuracy when they carry no speed or report accuracy worse than
		// 90 m; fixes from other providers never do.
		return (!location.hasSpeed() || location.getAccuracy() > 90) && "fused".equalsIgnoreCase(location.getProvider());
	}
	
	private String getProviderMode()
	{
		// The preciseMode flag only switches which setting supplies the mode string; the values
		// compared elsewhere are precise and balanced.
		return getPreciseMode() ? settings.getPluggedTrackingType() : settings.getTrackingType();
	}
	
	private double getDistanceThreshold() // Returns km
	{
		// Balanced mode uses a fixed 70 m; otherwise the precise or regular setting in metres, so
		// 50 becomes 0.05 km.
		int meters = isBalancedMode() ? 70 : getPreciseMode() ? settings.getPreciseDistance() : settings.getRegularDistance();
		return meters / 1000.0;
	}
	
	private long getTimeThreshold() // Seconds to milliseconds
	{
		// Balanced mode uses a fixed 45 s; settings are in seconds, so 30 becomes 30,000 ms.
		long seconds = isBalancedMode() ? 45 : getPreciseMode() ? settings.getPreciseInterval() : settings.getRegularInterval();
		return seconds * 1000;
	}
	
	private Location getBestLastLocation() throws SecurityException
	{
		// Starts from a blank location with time 0, so any real candidate is newer and wins; if
		// all three candidates are null the blank one is returned.
		Location best = new Location(LocationManager.GPS_PROVIDER);
		List<Location> locations = new LinkedList<>();
		LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			
		locations.add(locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		locations.add(locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
		locations.add(lastLocation);

		for (Location loc : locations)
			if (loc != null && loc.getTime() > best.getTime())
				best = loc;

		// When even the newest is older than 15 minutes (900,000 ms), its time is set to now; the
		// object is changed in place, and it may be the shared lastLocation.
		if (System.currentTimeMillis() - best.getTime() > 15 * 60 * 1000)
			best.setTime(System.currentTimeMillis());

		return best;
	}

	/**
	 * A user toggle: its event is recorded with the new state as the value.
	 */
	public void setButtonState(int code, int state)
	{
		recordEvent(code, String.valueOf(state));
	}

	public static Location getLastLocation()
	{
		return lastLocation;
	}

	private static int countUsedSatellites(GpsStatus status)
	{
		if (status == null)
			return 0;

		int total = 0;
		for (GpsSatellite sat : status.getSatellites())
			if (sat.usedInFix())
				total++;

		return total;
	}
}
