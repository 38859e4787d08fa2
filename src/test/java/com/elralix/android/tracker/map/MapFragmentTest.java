/*
 * Tests Main's map tab with both map libraries. main() writes first-launch and account settings,
 * builds Main, and idles the looper so that posted setup runs. The Google test obtains the
 * GoogleMap through getMapAsync and feeds in a fix. It then checks the own marker, centring, the
 * map-type submenu, and the offline warning. The Mapbox test reaches that map first with
 * use_google_map off, then with Play services reported missing. It restores SUCCESS in finally
 * because setAvailabilityStatus is a static call whose state outlives the test.
 */
package com.elralix.android.tracker.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.commons.map.MapProvider;
import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.Main;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.sync.Preferences;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    @Rule public AppHarness harness = new AppHarness();

    private Main main() {
        Preferences p = new Preferences(harness.app);
        p.setFirstLaunch(false);
        p.setAccountId("79001234567");
        Main m = Robolectric.buildActivity(Main.class).setup().get();
        // The main looper is idled so work posted during setup has run before the caller inspects
        // Main.
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }

    @Test
    public void googleMapShowsOwnPositionCentresSwitchesTypeAndWarnsOffline() {
        harness.startService();
        Main m = main();
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((com.google.android.gms.maps.MapView) m.findViewById(R.id.map)).getMapAsync(map::set);
        harness.waitFor("map", () -> map.get() != null);

        LocationManager lm = (LocationManager) harness.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(AppHarness.location(51.5, -0.12, System.currentTimeMillis()));
        // Exact equality with 51.5 works only because the marker takes the fix's latitude
        // unchanged.
        harness.waitFor("own marker", () -> map.get().getMarkers().stream().anyMatch(mk -> mk.getPosition().latitude == 51.5));
        // get(0) takes the own-position marker to be the first marker on the map.
        Marker own = map.get().getMarkers().get(0);
        assertTrue(own.isVisible());
        // A click on the centre button must move the camera target onto the fix, checked to within
        // 1e-9 degrees.
        m.findViewById(R.id.centerMapButton).performClick();
        LatLng target = map.get().getCameraPosition().target;
        assertEquals(51.5, target.latitude, 1e-9);
        assertEquals(-0.12, target.longitude, 1e-9);

        Menu menu = ((Toolbar) m.findViewById(R.id.main_toolbar)).getMenu();
        MenuItem types = null;
        for (int i = 0; i < menu.size(); i++) {
            // The submenu is found by its title; if no item matches, types stays null and the next
            // line throws.
            if ("Map type".contentEquals(menu.getItem(i).getTitle())) types = menu.getItem(i);
        }
        assertEquals(4, types.getSubMenu().size());
        // Submenu item ids are MapProvider ordinals, so satellite.ordinal() selects that entry;
        // the choice must be applied to the map and also saved in Preferences.
        assertTrue(types.getSubMenu().performIdentifierAction(MapProvider.satellite.ordinal(), 0));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.get().getMapType());
        assertEquals(MapProvider.satellite, new Preferences(m).getMapSettings().mapType);

        View noInternet = m.findViewById(R.id.noInternetWarning);
        assertEquals(View.GONE, noInternet.getVisibility());
        // A null active network followed by a CONNECTIVITY_ACTION broadcast simulates going
        // offline, and idle delivers the broadcast.
        shadowOf((ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        m.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, noInternet.getVisibility());
    }

    @Test
    public void mapboxWithoutGoogleMapSettingOrPlayServices() {
        PreferenceManager.getDefaultSharedPreferences(harness.app).edit().putBoolean("use_google_map", false).commit();
        Main m = main();
        assertTrue(m.findViewById(R.id.map) instanceof com.mapbox.mapboxsdk.maps.MapView);
        assertEquals("OpenStreetMap", ((TextView) m.findViewById(R.id.mapLegalNotice)).getText().toString());

        PreferenceManager.getDefaultSharedPreferences(harness.app).edit().putBoolean("use_google_map", true).commit();
        // With the Google map requested but Play services reported missing, Main must still fall
        // back to the Mapbox view.
        GoogleApiAvailability.setAvailabilityStatus(ConnectionResult.SERVICE_MISSING);
        try {
            m = main();
            assertTrue(m.findViewById(R.id.map) instanceof com.mapbox.mapboxsdk.maps.MapView);
        } finally {
            GoogleApiAvailability.setAvailabilityStatus(ConnectionResult.SUCCESS);
        }
    }
}
