/*
 * Drives the Options preference screens through Robolectric by tapping list rows and dialog
 * entries. It then checks saved preferences, enabled states, scheduled alarms and the service
 * restart. page and tap both idle the main looper, because fragment changes, dialogs and
 * preference listeners run as posted work; reading before idling would see the earlier state. The
 * second test changes the port while TrackingService runs and follows the restarted service to a
 * second server stub.
 */
package com.elralix.android.tracker.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.stub.TrackerServerStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import app.sync.ButtonSettings;
import app.sync.Preferences;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    @Rule public AppHarness harness = new AppHarness();

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted UI work finishes before the next
        // lookup or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PreferenceFragment page(Options o) {
        // Runs committed fragment transactions now, so findFragmentById returns the page just
        // opened rather than the one before it.
        o.getFragmentManager().executePendingTransactions();
        idle();
        return (PreferenceFragment) o.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference row with this key in the page's list. */
    private static void tap(PreferenceFragment page, String key) {
        // Only rows held by the current page's adapter are searched; a key that is not there ends
        // in the AssertionError below.
        ListView list = page.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // Passes a freshly built row view and uses the position as the id, which is what
                // the list hands to its item click handling.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    @Test
    public void trackingProfileAndSchedule() {
        Options o = Robolectric.buildActivity(Options.class).setup().get();
        tap(page(o), "tracking_settings");
        PreferenceFragment tracking = page(o);
        assertTrue(tracking instanceof TrackingPreferenceFragment);
        // The interval row is enabled before any type change, in contrast with the checks after
        // balanced is chosen.
        assertTrue(tracking.findPreference("tracking_interval").isEnabled());

        tap(tracking, "tracking_type");
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = choice.getListView();
        // The position of balanced is looked up in the value array rather than written as a
        // number, so the tap follows any reordering of that resource.
        int balanced = java.util.Arrays.asList(o.getResources().getStringArray(com.cnaitrack.cnai.tracker.R.array.trackingTypeValues)).indexOf("balanced");
        // getChildAt with that index assumes the dialog list shows its entries from the top.
        entries.performItemClick(entries.getChildAt(balanced), balanced, balanced);
        idle();
        assertEquals("balanced", new Preferences(o).getTrackingType());
        // Once balanced is chosen, the four unplugged tracking rows are disabled while the four
        // plugged ones stay enabled.
        for (String key : new String[]{"tracking_interval", "tracking_distance", "tracking_angle", "tracking_angle_enabled"}) {
            assertFalse(key, tracking.findPreference(key).isEnabled());
        }
        for (String key : new String[]{"tracking_interval_plugged", "tracking_distance_plugged", "tracking_angle_plugged", "tracking_angle_plugged_enabled"}) {
            assertTrue(key, tracking.findPreference(key).isEnabled());
        }

        // One tap on this row leaves widget control disabled in ButtonSettings.
        tap(tracking, "widget_control");
        assertFalse(new ButtonSettings(o).isWidgetControlEnabled());

        // Back returns to the top-level page, where the schedule row is then looked up.
        o.onBackPressed();
        tap(page(o), "schedule_settings");
        PreferenceFragment schedule = page(o);
        AlarmManager am = (AlarmManager) o.getSystemService(Context.ALARM_SERVICE);
        tap(schedule, "schedule_enabled");
        assertTrue(new Preferences(o).isScheduleEnabled());
        // Enabling the schedule registers two alarms, and the second tap on the same row removes
        // both.
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        tap(schedule, "schedule_enabled");
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void changedPortReconnectsTrackingToTheNewAddress() throws Exception {
        ServiceController<TrackingService> running = harness.startService();
        // A second stub supplies a different port to switch to, and finally stops it even when an
        // assertion fails.
        TrackerServerStub other = TrackerServerStub.start();
        try {
            Options o = Robolectric.buildActivity(Options.class).setup().get();
            PreferenceFragment list = page(o);
            tap(list, "port");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(android.R.id.edit)).setText(String.valueOf(other.getPort()));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(String.valueOf(other.getPort()), String.valueOf(list.findPreference("port").getSummary()));
            // Saving the port makes the running service stop itself and request a new start. The
            // old instance is destroyed and the next one is built from the recorded start intent,
            // because Robolectric records service starts without running them.
            assertTrue(shadowOf(running.get()).isStoppedBySelf());
            running.destroy();
            Robolectric.buildService(TrackingService.class, shadowOf(harness.app).getNextStartedService()).create().startCommand(0, 0);
            // A single init at the other stub shows the new service connected to the changed port.
            harness.waitFor("init at the new port", () -> other.getInits().size() == 1);
        } finally {
            other.stop();
        }
    }
}
