// Stand-in for Google Play services' LocationServices (not on Maven Central). The fused provider
// hands on to the platform LocationManager: its GPS and network providers feed the listener, with
// each fix passed on as provider "fused" (the request's priority does not pick providers here).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new PlatformFusedLocationApi();

    private LocationServices() {
    }

    private static final class PlatformFusedLocationApi implements FusedLocationProviderApi {
        private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

        private final Map<LocationListener, android.location.LocationListener> registrations = new HashMap<>();

        @Override
        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            if (!client.isConnected())
                throw new IllegalStateException("GoogleApiClient is not connected yet.");

            removeLocationUpdates(client, listener);
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Location fused = new Location(location);
                    fused.setProvider("fused");
                    listener.onLocationChanged(fused);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // The platform providers get the fastest interval as their minimum time, so the
            // request's interval has no effect here. Fixes arrive on the main looper, whereas the
            // library delivers on the calling thread's looper.
            for (String provider : PROVIDERS) {
                if (manager.getAllProviders().contains(provider))
                    manager.requestLocationUpdates(provider, request.getFastestInterval(), request.getSmallestDisplacement(),
                            platformListener, Looper.getMainLooper());
            }
            registrations.put(listener, platformListener);
        }

        @Override
        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platformListener = registrations.remove(listener);
            if (platformListener != null) {
                LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
                manager.removeUpdates(platformListener);
            }
        }
    }
}
