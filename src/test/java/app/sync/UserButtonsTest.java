/*
 * Drives server-pushed controls end to end: the tracking-server stub sends a controls blob, Main's
 * panel shows the buttons, clicks go back as event records, and the blocked-feature overlays on
 * two tabs follow the features granted. After each push or click the harness runs the main looper
 * until the expected change appears. The second test calls the byte parser directly and checks the
 * element kind and view each record gives.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.Main;
import com.elralix.android.tracker.stub.TrackerServerStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Server controls (user buttons, toggles, feature overlays), and the controls blob parser. */
@RunWith(RobolectricTestRunner.class)
public class UserButtonsTest {
    @Rule public AppHarness harness = new AppHarness();

    @Test
    public void serverControlsShowButtonsSendEventsAndSetFeatureOverlays() {
        Preferences prefs = new Preferences(harness.app);
        // A seen intro and a valid account id let Main open on its tabs without a dialog.
        prefs.setFirstLaunch(false);
        prefs.setAccountId("79001234567");
        harness.startService();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // Selecting pager item 1 makes the pager also build the neighbouring status page, whose
        // selector is waited for before its overlay is looked up.
        harness.waitFor("status tab", () -> main.findViewById(R.id.statusSelector) != null);
        ViewGroup panel = main.findViewById(R.id.userButtons);
        // Items 101 and 102 are the Chat and Status pages; their overlays stay hidden until a
        // controls blob arrives.
        View chatOverlay = overlay(main, 101);
        View statusOverlay = overlay(main, 102);
        assertEquals(View.GONE, chatOverlay.getVisibility());

        harness.server.pushControls(new TrackerServerStub.Controls()
                .button(5, "Five").button(83, "SOS").toggle(6, "Six").build());
        // Three controls give only two panel views, and with no features granted both overlays
        // become visible.
        harness.waitFor("buttons", () -> panel.getChildCount() == 2);
        assertEquals("Five", ((Button) panel.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, chatOverlay.getVisibility());
        assertEquals(View.VISIBLE, statusOverlay.getVisibility());

        panel.getChildAt(0).performClick();
        harness.waitFor("button event", () -> harness.server.getRecords().stream().anyMatch(r -> r.eventId == 5));
        panel.getChildAt(1).performClick();
        // Clicking the toggle turns it on, so its event carries extData "1".
        harness.waitFor("toggle event", () -> harness.server.getRecords().stream()
                .anyMatch(r -> r.eventId == 6 && "1".equals(r.extData)));

        // A blob holding features 3 and 4 and no buttons hides both overlays and empties the
        // panel.
        harness.server.pushControls(new TrackerServerStub.Controls().feature(3).feature(4).build());
        harness.waitFor("overlays hidden", () -> chatOverlay.getVisibility() == View.GONE
                && statusOverlay.getVisibility() == View.GONE);
        assertEquals(0, panel.getChildCount());
    }

    /**
     * Finds a pager page by the tag FragmentPagerAdapter gives it, built from the pager id and the
     * item id.
     */
    private static View overlay(Main main, long tabId) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tabId)
                .getView().findViewById(R.id.feature_blocked_overlay);
    }

    @Test
    public void parsesEachKindAndSkipsByLength() {
        List<ParsedElement> parsed = UserButtons.parseButtons(new byte[]{
                7, 1, (byte) 200, 0, 3, 'O', 'n', 'e',
                8, 2, 0x01, 0x2C, 0, 3, 'T', 'w', 'o',
                5, 9, 1, 2, 3, 4,
                1, 3,
                1, 4,
                2, 2, 0});
        // As the test name states, a record of a kind the parser does not turn into an element is
        // skipped by its length, leaving four elements.
        assertEquals(4, parsed.size());
        assertEquals(200, ((TextButtonElement) parsed.get(0)).getCode());
        assertEquals("One", ((Button) ((ButtonElement) parsed.get(0)).createView(harness.app)).getText().toString());
        // The toggle reads its checked state from default shared preferences when its view is
        // created, so the key must be written first.
        PreferenceManager.getDefaultSharedPreferences(harness.app).edit().putBoolean("button_state_300", true).commit();
        ToggleButton toggle = (ToggleButton) ((ButtonElement) parsed.get(1)).createView(harness.app);
        assertEquals("Two", toggle.getTextOn().toString());
        assertTrue(toggle.isChecked());
        assertTrue(parsed.get(2) instanceof ChatFeatureElement);
        assertTrue(parsed.get(3) instanceof StatusFeatureElement);

        List<ParsedElement> truncated = UserButtons.parseButtons(new byte[]{9, 1, 7, 0, 10, 'a', 'b'});
        // A text longer than the bytes left is cut at the end of the array rather than dropped.
        assertEquals("ab", ((Button) ((ButtonElement) truncated.get(0)).createView(harness.app)).getText().toString());
        // Trailing bytes too short for another record add no element.
        assertEquals(1, UserButtons.parseButtons(new byte[]{1, 4, 7}).size());
    }
}
