/*
 * Checks TrackingStarter.startTracking with one blocking condition at a time, clearing each before
 * setting the next. The conditions are location off, GPS off with the network provider on, Play
 * services missing, and the fine location permission denied. Each is reported by a dialog activity
 * carrying the reason or by a toast. The second test lets the start go through and follows the
 * service's ServiceState broadcasts from STANDBY to CONNECTED. After stopTracking and destroy, it
 * expects DISABLED and the server connection gone.
 */
package com.elralix.android.tracker.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.activity.GpsDialog;
import com.elralix.android.tracker.activity.NoGooglePlayDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.sync.Preferences;
import app.sync.ServiceState;

/** Start and stop tracking. */
@RunWith(RobolectricTestRunner.class)
public class TrackingStarterTest {
    @Rule public AppHarness harness = new AppHarness();

    /**
     * Play services availability is set through a static setter, so it is put back to SUCCESS
     * after every test, even one that fails part way.
     */
    @After
    public void restorePlayServices() {
        GoogleApiAvailability.setAvailabilityStatus(ConnectionResult.SUCCESS);
    }

    @Test
    public void checksStopStartWithTheReasonShown() {
        Context app = harness.app;
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);
        TrackingStarter.startTracking(app);
        // Robolectric records started activities instead of launching them; each
        // getNextStartedActivity call takes the oldest one off that queue.
        Intent dialog = shadowOf(harness.app).getNextStartedActivity();
        assertEquals(GpsDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("no_location", dialog.getStringExtra("reason"));
        // Building the dialog activity from the recorded intent shows the reason's text in a
        // MaterialDialog.
        Robolectric.buildActivity(GpsDialog.class, dialog).setup();
        assertEquals(app.getString(R.string.noLocationDialog),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        TrackingStarter.startTracking(app);
        // A network provider alone does not satisfy the check; GPS itself must be on.
        assertEquals("no_gps", shadowOf(harness.app).getNextStartedActivity().getStringExtra("reason"));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GoogleApiAvailability.setAvailabilityStatus(ConnectionResult.SERVICE_MISSING);
        TrackingStarter.startTracking(app);
        Intent noPlay = shadowOf(harness.app).getNextStartedActivity();
        assertEquals(NoGooglePlayDialog.class.getName(), noPlay.getComponent().getClassName());
        // The Play services status code travels to the dialog as the resultCode extra.
        assertEquals(ConnectionResult.SERVICE_MISSING, noPlay.getIntExtra("resultCode", 0));

        GoogleApiAvailability.setAvailabilityStatus(ConnectionResult.SUCCESS);
        new Preferences(app).setTrackingEnabled(true);
        // Tracking is marked enabled first, so the test can see that a denied permission turns it
        // off again.
        shadowOf(harness.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TrackingStarter.startTracking(app);
        // The toast is read only after the main looper has run what was posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.location_denied_never_ask_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(new Preferences(app).isTrackingEnabled());
        // Null means no service start was recorded at any point of this test, since each earlier
        // check also stopped before starting it.
        assertNull(shadowOf(harness.app).getNextStartedService());
    }

    @Test
    public void serviceStartsBroadcastsItsStateAndStopsOnShutdown() {
        List<ServiceState> states = new ArrayList<>();
        harness.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(ServiceState.fromIntent(intent));
            }
        }, new IntentFilter(ServiceState.ACTION));

        TrackingStarter.startTracking(harness.app);
        Intent start = shadowOf(harness.app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), start.getComponent().getClassName());
        // startTracking only records a service start intent; Robolectric runs no service by
        // itself, so the harness creates it here.
        ServiceController<TrackingService> service = harness.startService();
        harness.waitFor("connected", () -> states.contains(ServiceState.CONNECTED));
        // STANDBY is the first state broadcast, before the connection is made.
        assertEquals(ServiceState.STANDBY, states.get(0));
        assertTrue(new Preferences(harness.app).isTrackingEnabled());

        TrackingStarter.stopTracking(harness.app);
        shadowOf(Looper.getMainLooper()).idle();
        // stopTracking makes the service stop itself; Robolectric does not destroy it on that, so
        // the test does so explicitly below.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(new Preferences(harness.app).isTrackingEnabled());
        service.destroy();
        harness.waitFor("disabled", () -> states.get(states.size() - 1) == ServiceState.DISABLED);
        // Destroying the service broadcasts DISABLED last and closes its server connection.
        harness.waitFor("connection closed", () -> !harness.server.isClientConnected());
    }
}
