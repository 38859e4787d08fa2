package com.elralix.android.tracker;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The app targets SDK 28, where GpsStatus listeners are still allowed; Robolectric's SDK 35 location
 * manager refuses them whatever the target, so tests of the precise profile use this shadow.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
