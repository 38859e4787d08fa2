package com.elralix.android.tracker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.elralix.android.tracker.stub.TrackerServerStub;

import butterknife.internal.DebouncingOnClickListener;

import net.gotev.uploadservice.UploadService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Test rule: runs the tracking-server stand-in on 127.0.0.1, points the app's settings (server, port,
 * service-config URL) at it and grants the location permission; waits keep the main looper running
 * and run the upload service for each upload the app starts, as the platform would.
 */
public class AppHarness extends ExternalResource {
    public TrackerServerStub server;
    public Application app;
    private ServiceController<UploadService> uploadService;
    private final Set<Intent> startedUploads = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

    @Override
    protected void before() throws Throwable {
        // The click debouncer of the view bindings is static; its re-enable may have been left queued.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        app = RuntimeEnvironment.getApplication();
        server = TrackerServerStub.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server", server.getHost())
                .putString("port", String.valueOf(server.getPort()))
                .putString("migration_url", server.getMigrationUrl())
                .commit();
    }

    @Override
    protected void after() {
        TrackingService service = TrackingService.getInstance();
        if (service != null) {
            service.onDestroy();
        }
        if (uploadService != null) {
            uploadService.destroy();
        }
        server.stop();
    }

    /** Starts the tracking service as TrackingStarter's intent does and waits for its connection. */
    public ServiceController<TrackingService> startService() {
        ServiceController<TrackingService> controller = Robolectric.buildService(TrackingService.class).create().startCommand(0, 0);
        waitFor("init", () -> server.getInits().size() > 0);
        return controller;
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                runUploadService();
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands each upload intent the app started to the upload service, created again once it stopped itself. */
    private void runUploadService() {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (UploadService.class.getName().equals(intent.getComponent().getClassName()) && startedUploads.add(intent)) {
                if (uploadService != null && shadowOf(uploadService.get()).isStoppedBySelf()) {
                    uploadService.destroy();
                    uploadService = null;
                }
                if (uploadService == null) {
                    uploadService = Robolectric.buildService(UploadService.class, intent).create();
                }
                uploadService.withIntent(intent).startCommand(0, 0);
            }
        }
    }

    /** A GPS fix at the current elapsed time, as the platform hands it to listeners. */
    public static Location location(double lat, double lng, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(time);
        l.setAccuracy(5);
        l.setSpeed(3);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }
}
