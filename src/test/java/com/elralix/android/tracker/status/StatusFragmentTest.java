/*
 * Exercises the employee status tab end to end. A pushed status bundle fills the selector and
 * preferences, and tapping a status sends a record to the server. A later bundle with a newer
 * change then posts a notice that reopens Main on the status tab. All steps share one service,
 * activity and preferences object, so their order matters.
 */
package com.elralix.android.tracker.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.Main;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.sync.Preferences;

/** Employee status listing, change, and the supervisor's change notice. */
@RunWith(RobolectricTestRunner.class)
public class StatusFragmentTest {
    @Rule public AppHarness harness = new AppHarness();

    private static String bundle(int newStatusId, DateTime changed) {
        // Only newStatusId and changed vary, and origin is always supervisor. The test expects a
        // notice only for the bundle whose changed lies in the future.
        return "{\"statuses\":[{\"id\":1,\"label\":\"Free\",\"color\":\"00AA00\"},{\"id\":2,\"label\":\"Busy\",\"color\":\"AA0000\"}],"
                + "\"listing\":{\"employee_controlled\":true},"
                + "\"last_change\":{\"new_status_id\":" + newStatusId + ",\"changed\":\"" + changed + "\",\"origin\":\"supervisor\"}}";
    }

    @Test
    public void listsStatusesSendsChangeAndNotifiesSupervisorChange() {
        Preferences prefs = new Preferences(harness.app);
        prefs.setFirstLaunch(false);
        prefs.setAccountId("79001234567");
        harness.startService();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        // Page 2 of the pager holds the status selector, and waitFor polls until that view exists.
        pager.setCurrentItem(2);
        harness.waitFor("status tab", () -> controller.get().findViewById(R.id.statusSelector) != null);
        ViewGroup selector = controller.get().findViewById(R.id.statusSelector);

        harness.server.pushStatusInfoBundle(bundle(1, DateTime.now().minusHours(1)));
        harness.waitFor("listed", () -> selector.getChildCount() == 2);
        assertEquals(2, prefs.getStatusInfoBundle().statuses.size());
        assertEquals("Busy", ((TextView) selector.getChildAt(1).findViewById(R.id.statusName)).getText().toString());
        // The first row is activated because the bundle's last change names status 1.
        assertTrue(selector.getChildAt(0).isActivated());
        NotificationManager nm = (NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The change dated an hour in the past posts no notice under id 3.
        assertNull(shadowOf(nm).getNotification(3));

        selector.getChildAt(1).performClick();
        // The tap reaches the server as a record with eventId 799 and the chosen status id, as
        // text, in extData.
        harness.waitFor("status change sent", () -> harness.server.getRecords().stream()
                .anyMatch(r -> r.eventId == 799 && "2".equals(r.extData)));
        assertEquals(Integer.valueOf(2), prefs.getStatusId());

        // Leaving the status tab lets the later check see the notice's intent move the pager back
        // to it.
        pager.setCurrentItem(0);
        // This change is dated an hour ahead and is expected to override the local choice,
        // restoring status 1.
        harness.server.pushStatusInfoBundle(bundle(1, DateTime.now().plusHours(1)));
        harness.waitFor("notice", () -> shadowOf(nm).getNotification(3) != null);
        Notification notice = shadowOf(nm).getNotification(3);
        assertEquals(harness.app.getString(R.string.statusChangedMessage, "Free"),
                notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Integer.valueOf(1), prefs.getStatusId());
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
        // newIntent delivers the notice's intent to the running activity, which must then select
        // the status tab and activate status 1.
        controller.newIntent(open);
        harness.waitFor("status tab selected", () -> pager.getCurrentItem() == 2);
        // The selector is looked up again after the tab switch instead of reusing the earlier
        // reference.
        ViewGroup shown = controller.get().findViewById(R.id.statusSelector);
        assertTrue(shown.getChildAt(0).isActivated());
    }
}
