/*
 * Checks the SOS item in Main's menu. Before the tracking service runs, the click is not handled
 * and no dialog fragment tagged sos appears. Once harness.startService has run, the click opens
 * that fragment, and its positive button sends event 83 to the server. The first-launch flag and
 * the account are set in preferences before Main is built.
 */
package com.elralix.android.tracker.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.Main;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.sync.Preferences;

/** SOS from Main's menu. */
@RunWith(RobolectricTestRunner.class)
public class SosDialogTest {
    @Rule public AppHarness harness = new AppHarness();

    @Test
    public void sosFromMenuSendsEvent83WhileTracking() {
        Preferences prefs = new Preferences(harness.app);
        prefs.setFirstLaunch(false);
        prefs.setAccountId("79001234567");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertFalse(shadowOf(main).clickMenuItem(R.id.sosButton));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("sos"));

        harness.startService();
        assertTrue(shadowOf(main).clickMenuItem(R.id.sosButton));
        // The fragment need not be present right after the click, hence the poll.
        harness.waitFor("dialog", () -> main.getSupportFragmentManager().findFragmentByTag("sos") != null);
        DialogFragment sos = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("sos");
        ((MaterialDialog) sos.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        harness.waitFor("SOS event", () -> harness.server.getRecords().stream().anyMatch(r -> r.eventId == 83));
    }
}
