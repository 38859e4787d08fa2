/*
 * Drives the tracking service against the harness server: the login payload and the clock-mismatch
 * warning on Main, sent fixes in the regular and plugged-in precise profiles, LocationTracker's
 * listener count across a mode switch, and a status reply. Tests start the service through the
 * AppHarness rule and advance the main looper by hand with idle or idleFor so that posted work and
 * timers run. They then poll the server's recorded lists through waitFor. simulate pushes a fix
 * through the shadow LocationManager with a caller-chosen timestamp, so record times can be
 * asserted exactly.
 */
package com.elralix.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.network.packets.in.ServerTimePacket;
import com.elralix.android.tracker.stub.TrackerServerStub;
import com.elralix.android.tracker.tracking.LocationTracker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.time.Duration;
import java.util.Collections;

import app.sync.PacketContext;
import app.sync.Preferences;
import app.sync.SyncDatabase;

/** Log in to the server, record and send the track, device status on request. */
@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {
    @Rule public AppHarness harness = new AppHarness();

    @Test
    public void logsInWithDeviceIdAndWarnsOfWrongClockOnMapTab() {
        Preferences prefs = new Preferences(harness.app);
        prefs.setFirstLaunch(false);
        prefs.setAccountId("79001234567");
        // This is in seconds, so now - 7200 puts the server clock two hours behind the device.
        long now = System.currentTimeMillis() / 1000;
        harness.server.setServerTime(now - 7200);
        // Main is opened before the service starts, so the warning is seen going from GONE to
        // VISIBLE as a result of login rather than starting out visible.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View warning = main.findViewById(R.id.differentTimeWarning);
        assertEquals(View.GONE, warning.getVisibility());

        harness.startService();
        TrackerServerStub.Init init = harness.server.getInits().get(0);
        // The account id saved above as a string arrives as the numeric deviceId.
        assertEquals(79001234567L, init.deviceId);
        assertEquals(1, init.clientType);
        harness.waitFor("wrong-time warning", () -> warning.getVisibility() == View.VISIBLE);
        assertTrue(prefs.isTimeMismatch());

        // Pushing the device's own current time clears the mismatch, so the warning returns to
        // GONE.
        harness.server.pushServerTime(now);
        harness.waitFor("warning hidden", () -> warning.getVisibility() == View.GONE);

        // A time packet handled after the service stopped still records the clock check
        TrackingService service = TrackingService.getInstance();
        // onDestroy is called directly, and the same object is then reused as the PacketContext
        // for the packet below.
        service.onDestroy();
        // A packet again two hours behind must still set the mismatch flag after the service is
        // gone.
        new ServerTimePacket(now - 7200).execute(new PacketContext(service));
        assertTrue(prefs.isTimeMismatch());
    }

    @Test
    public void regularProfileSendsFixesAtItsInterval() {
        harness.startService();
        long t = System.currentTimeMillis();
        simulate(56.8, 60.6, t);
        // idleFor advances the looper clock by 70 seconds so that timers due in that span run
        // before the second fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        simulate(56.8001, 60.6001, t + 70_000);
        harness.waitFor("two records", () -> harness.server.getRecords().size() == 2);
        TrackerServerStub.Record first = harness.server.getRecords().get(0);
        assertEquals(56.8f, first.lat, 1e-5);
        assertEquals(60.6f, first.lon, 1e-5);
        assertEquals(11, first.speed);
        assertEquals(2, first.eventId);
        // The record keeps the fix's own timestamp in milliseconds, and the second record carries
        // t + 70000.
        assertEquals(t, first.time);
        assertEquals(t + 70_000, harness.server.getRecords().get(1).time);
    }

    @Test
    @Config(shadows = GpsStatusShadow.class)
    public void preciseProfileWhilePluggedSendsFixesSecondsApart() {
        harness.startService();
        // An AC plug broadcast puts the service in its plugged state; idle delivers it before the
        // first fix arrives.
        harness.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idle();
        long t = System.currentTimeMillis();
        simulate(56.8, 60.6, t);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The two fixes are only 10 s and 0.00001 degrees of latitude apart, about a metre, yet
        // both must be sent.
        simulate(56.80001, 60.6, t + 10_000);
        harness.waitFor("two records", () -> harness.server.getRecords().size() == 2);
        // The 1e-6 tolerance is finer than the 1e-5 step, so this tells the second fix apart from
        // a repeat of the first.
        assertEquals(56.80001f, harness.server.getRecords().get(1).lat, 1e-6);
    }

    @Test
    @Config(shadows = GpsStatusShadow.class)
    public void startInPreciseModeReleasesTheFusedClient() {
        // The tracker is used without the service, so the listener count below reflects only its
        // own registrations.
        LocationTracker tracker = new LocationTracker(harness.app, SyncDatabase.getInstance(harness.app));
        // Each start follows the tracking_type committed just before it: balanced first, then
        // precise.
        PreferenceManager.getDefaultSharedPreferences(harness.app).edit().putString("tracking_type", "balanced").commit();
        tracker.start();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceManager.getDefaultSharedPreferences(harness.app).edit().putString("tracking_type", "precise").commit();
        tracker.start();
        LocationManager lm = (LocationManager) harness.app.getSystemService(Context.LOCATION_SERVICE);
        // After the switch to precise, exactly one LocationManager listener may remain registered.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        tracker.stop();
    }

    @Test
    public void reportsDeviceStatusOnServerRequest() {
        // A sticky broadcast stays available to later receivers. The service started below can
        // therefore read level 45 of scale 100, which is the 0.45 asserted at the end.
        harness.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        TelephonyManager tm = (TelephonyManager) harness.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Op");
        shadowOf(tm).setIsNetworkRoaming(true);
        harness.startService();
        // No phone-state listener is registered until the server asks for status.
        assertNull(shadowOf(tm).getListener());

        harness.server.requestStatus();
        harness.waitFor("listening", () -> shadowOf(tm).getListener() != null);
        // The first constructor argument is the GSM RSSI in dBm, -73 here; the asserted signal
        // value of 20 is what the service reports for it.
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(new CellSignalStrengthGsm(-73, 0, 0))).build());
        harness.waitFor("status", () -> harness.server.getStatuses().size() == 1);
        TrackerServerStub.Status status = harness.server.getStatuses().get(0);
        assertEquals(0.45f, status.battery, 1e-6);
        assertEquals(20, status.signal);
        assertTrue(status.roaming);
        assertEquals("Op", status.operatorName);
    }

    /**
     * The LocationManager is fetched on every call, and the fix carries the caller's time rather
     * than the clock's.
     */
    private void simulate(double lat, double lng, long time) {
        LocationManager lm = (LocationManager) harness.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(AppHarness.location(lat, lng, time));
    }
}
