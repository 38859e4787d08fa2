/*
 * Builds and runs one app screen inside Robolectric from JVM properties, then reports what it
 * shows. Properties with the three prefixes are split into saved settings and intent extras, and
 * activityClass resolves the screen name to a manifest activity. The activity is set up with that
 * intent, and a polling loop runs until the deadline. On each pass it launches every
 * TrackingService start not yet seen and can feed it a fix. Afterwards the decor view is drawn
 * into a PNG, printTexts walks the view tree, and the harness server's log is printed.
 */
package com.elralix.android.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The start command (README): the app in its host, Robolectric. The rule starts the tracking-server
 * stand-in on 127.0.0.1 and points the settings at it; Robolectric creates TrackerApplication. Then the
 * settings given as -Dpref.KEY=VALUE are stored, the screen -Dscreen (an activity's class name, default
 * Main) opens with -Ddata=URI, -Dextra.KEY=text and -Dintextra.KEY=number, services it starts are run
 * (the tracking service then gets a GPS fix at -Dlocation=LAT,LNG, when given),
 * and after -Dseconds (default 3) the screen is written to target/screen.png and its texts are printed,
 * with what the stand-in received. GpsStatus listeners are let through, as the platform does for the
 * app's target SDK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp", shadows = GpsStatusShadow.class)
public class StartApp {
    /**
     * JUnit applies this rule around run, so harness.app and harness.server already exist when the
     * test body reads them.
     */
    @Rule public AppHarness harness = new AppHarness();

    @Test
    public void run() throws Exception {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(harness.app).edit();
        Intent intent = new Intent();
        // Every system property is scanned, and keys without one of the three prefixes are
        // ignored. The substring offsets 5, 6 and 9 are the prefix lengths, so
        // -Dpref.tracking_type=precise stores the key tracking_type.
        for (String key : System.getProperties().stringPropertyNames()) {
            String value = System.getProperty(key);
            if (key.startsWith("pref.")) {
                // Only the exact lowercase strings true and false are stored as booleans; True or
                // 1 are stored as strings.
                if (value.equals("true") || value.equals("false")) {
                    prefs.putBoolean(key.substring(5), Boolean.parseBoolean(value));
                } else {
                    prefs.putString(key.substring(5), value);
                }
            } else if (key.startsWith("extra.")) {
                intent.putExtra(key.substring(6), value);
            } else if (key.startsWith("intextra.")) {
                // A non-numeric value makes Integer.parseInt throw NumberFormatException, which
                // ends the run.
                intent.putExtra(key.substring(9), Integer.parseInt(value));
            }
        }
        // commit writes synchronously, so the settings are stored before the activity below is
        // created.
        prefs.commit();
        if (System.getProperty("data") != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("data")));
        }
        // The component is looked up in the manifest so that a short name such as Main works.
        // Setting it makes the intent explicit even when -Ddata has turned it into a VIEW intent.
        intent.setComponent(new ComponentName(harness.app, activityClass(System.getProperty("screen", "Main"))));

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // The seconds become a wall-clock deadline: with the default 3, the lambda first returns
        // true once more than 3000 ms have passed.
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "3"));
        // The started-service list is read again on every pass, so this reference-keyed set makes
        // sure each recorded Intent object is launched at most once.
        Set<Intent> started = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
        harness.waitFor("the run time", () -> {
            for (Intent service : shadowOf(harness.app).getAllStartedServices()) {
                // Robolectric only records startService calls, so the tracking service is built
                // and started here by hand; other services stay unstarted.
                if (TrackingService.class.getName().equals(service.getComponent().getClassName()) && started.add(service)) {
                    Robolectric.buildService(TrackingService.class, service).create().startCommand(0, 0);
                    if (System.getProperty("location") != null) {
                        // -Dlocation=55.75,37.62 gives latitude 55.75 and longitude 37.62. A value
                        // without a comma throws ArrayIndexOutOfBoundsException, and the fix is
                        // stamped with the current time.
                        String[] latLng = System.getProperty("location").split(",");
                        shadowOf((LocationManager) harness.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(AppHarness.location(
                                Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]), System.currentTimeMillis()));
                    }
                }
            }
            return System.currentTimeMillis() > end;
        });

        View root = controller.get().getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's pixel size, which follows the w411dp-h731dp
        // qualifier.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist relative to the working directory, or
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + controller.get().getClass().getName() + " (target/screen.png) shows:");
        printTexts(root);
        // Only the next activity start recorded by the shadow application is printed, if there is
        // one.
        Intent next = shadowOf(harness.app).getNextStartedActivity();
        if (next != null) {
            System.out.println("It started: " + next);
        }
        System.out.println("The stand-in received:");
        for (String line : harness.server.getLog()) {
            System.out.println("  " + line);
        }
    }

    /**
     * Returns the first manifest activity whose name equals the argument or ends with a dot plus
     * it, so Main matches pkg.Main but not pkg.MyMain. When two activities share a simple name,
     * whichever is listed first wins.
     */
    private String activityClass(String name) throws Exception {
        ActivityInfo[] activities = harness.app.getPackageManager()
                .getPackageInfo(harness.app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return info.name;
            }
        }
        throw new IllegalArgumentException("No activity " + name);
    }

    private static void printTexts(View view) {
        // A view that is not shown, or is clipped entirely off screen, is skipped together with
        // its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Text views with empty text print nothing, but they are still passed to the ViewGroup
        // check below.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first, so the texts print in tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
