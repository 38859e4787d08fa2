/*
 * Builds the prompt activities and presses their MaterialDialog buttons. The GPS prompt is built
 * twice from one intent with reason no_gps: once answered positively and once negatively. The
 * no-Play prompt is then confirmed. ShadowDialog.getLatestDialog returns the dialog most recently
 * shown, so each click must come right after the setup of its own activity.
 */
package com.elralix.android.tracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.sync.Preferences;

/** The prompts TrackingStarter opens act on their buttons. */
@RunWith(RobolectricTestRunner.class)
public class GpsDialogTest {
    @Test
    public void gpsPromptOpensLocationSettingsOrStopsTrackingAndNoPlayPromptCloses() {
        Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        // Tracking starts enabled, so the positive branch (which leaves it on) can be told apart
        // from the negative branch (which turns it off).
        prefs.setTrackingEnabled(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GpsDialog.class).putExtra("reason", "no_gps");

        GpsDialog yes = Robolectric.buildActivity(GpsDialog.class, intent).setup().get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button opens the system location-settings screen and closes the prompt.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(yes).getNextStartedActivity().getAction());
        assertTrue(yes.isFinishing());
        assertTrue(prefs.isTrackingEnabled());

        GpsDialog no = Robolectric.buildActivity(GpsDialog.class, intent).setup().get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(no.isFinishing());
        assertFalse(prefs.isTrackingEnabled());
        // get(0) is the shutdown broadcast, so the positive branch sent no broadcast before it.
        assertEquals("com.elralix.xgps.tracker.SHUTDOWN_SERVICE",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        NoGooglePlayDialog noPlay = Robolectric.buildActivity(NoGooglePlayDialog.class,
                new Intent().putExtra("resultCode", 2)).setup().get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Its positive button only has to close the screen.
        assertTrue(noPlay.isFinishing());
    }
}
