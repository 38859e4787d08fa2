/*
 * Drives Main, the intro and the service web page under Robolectric while AppHarness runs a server
 * stub. It covers start-up defaults, tab and menu navigation, the first-launch intro, device id
 * entry and deep links, and the service-config and UI-config screens. It also covers an API error
 * answer and a server flag that restarts Main. Most checks read the next started activity or a
 * dialog fragment found by tag, after idling the main looper so posted work has run.
 */
package com.elralix.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.activity.IntroActivity;
import com.elralix.android.tracker.activity.ServiceWebActivity;
import com.elralix.android.tracker.chat.ChatFragment;
import com.elralix.android.tracker.map.MapFragment;
import com.elralix.android.tracker.options.Options;
import com.elralix.android.tracker.status.StatusFragment;
import com.elralix.android.tracker.task.TaskListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.sync.Preferences;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Rule public AppHarness harness = new AppHarness();

    private Preferences prefs() {
        return new Preferences(harness.app);
    }

    /**
     * Runs everything queued on the main looper, so posted UI work is done before asserting.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Intro seen and a valid id, so Main opens straight on its tabs. */
    private Main main(Intent intent) {
        prefs().setFirstLaunch(false);
        prefs().setAccountId("79001234567");
        Main m = Robolectric.buildActivity(Main.class, intent).setup().get();
        idle();
        return m;
    }

    /**
     * Returns null when no fragment has the tag; otherwise the MaterialDialog that fragment shows.
     */
    private MaterialDialog dialog(Main m, String tag) {
        DialogFragment f = (DialogFragment) m.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : (MaterialDialog) f.getDialog();
    }

    private static boolean pick(Main m, int id) {
        Menu menu = ((Toolbar) m.findViewById(R.id.main_toolbar)).getMenu();
        // Runs the toolbar item's action; the result is true when a handler consumed it.
        return menu.performIdentifierAction(id, 0);
    }

    @Test
    public void startInitsAppAndMainShowsTabsAndMenu() {
        assertNotNull(TrackerApplication.getTaskDao());
        // Application start-up has already created the task DAO and seeded default preferences
        // such as widget_control.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(harness.app).contains("widget_control"));
        PreferenceManager.getDefaultSharedPreferences(harness.app).edit().putString("tracking_type", "bogus").commit();
        ((TrackerApplication) harness.app).onCreate();
        assertEquals("high", prefs().getTrackingType());

        Main m = main(null);
        // With first launch off, Main starts no intro or other activity.
        assertNull(shadowOf(m).getNextStartedActivity());
        ViewPager pager = m.findViewById(R.id.pager);
        // The strip's first child holds one view per tab title.
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) m.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = {"Map", "Chat", "Status", "Tasks"};
        Class<?>[] pages = {MapFragment.class, ChatFragment.class, StatusFragment.class, TaskListFragment.class};
        // Walks tabs from last to first so each click, beginning with the last tab, moves the
        // pager off its current item; each page's fragment tag uses item id 100 plus the position.
        for (int i = 3; i >= 0; i--) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            tabs.getChildAt(i).performClick();
            idle();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(pages[i].isInstance(m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + (100 + i))));
        }

        Menu menu = ((Toolbar) m.findViewById(R.id.main_toolbar)).getMenu();
        // Without a UI config from the server, the privacy and terms items stay hidden.
        assertFalse(menu.findItem(R.id.privacyPolicyLink).isVisible());
        assertFalse(menu.findItem(R.id.termsOfUse).isVisible());
        assertTrue(pick(m, R.id.optionsMenu));
        assertEquals(Options.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pick(m, R.id.getStartedMenu));
        assertEquals(IntroActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introShownOnFirstLaunchUntilSkippedOrDone() {
        prefs().setAccountId("79001234567");
        ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
        // First launch is left at its default, so Main sends the user to the intro.
        assertEquals(IntroActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertTrue(intro.isFinishing());
        // Skipping clears first launch, so resuming Main does not start the intro again.
        c.pause().resume();
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        prefs().setFirstLaunch(true);
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(intro.isFinishing());
        // Done clears the flag the same way.
        assertFalse(prefs().isFirstLaunch());
    }

    @Test
    public void deviceIdRequestRegisterLinkAndSetTimeLink() {
        prefs().setFirstLaunch(false);
        // An id of 12 is invalid, so Main asks for one in the id_request_dialog.
        prefs().setAccountId("12");
        Main m = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        MaterialDialog d = dialog(m, "id_request_dialog");
        d.getInputEditText().setText("0123456789");
        // A ten-digit id starting with 0 is rejected: the stored id stays 12 and the input shows
        // an error.
        d.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("12", prefs().getAccountId());
        assertNotNull(d.getInputEditText().getError());
        d.getInputEditText().setText("79005554433");
        // A valid id is stored and the dialog is dismissed.
        d.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("79005554433", prefs().getAccountId());
        assertNull(m.getSupportFragmentManager().findFragmentByTag("id_request_dialog"));

        // The register link carries a new device id; Main asks to confirm the change, naming that
        // id.
        Intent register = new Intent(Intent.ACTION_VIEW, Uri.parse("tracker://register")).putExtra("deviceId", "79009998877");
        m = main(register);
        d = dialog(m, "changeDeviceId");
        assertTrue(d.getContentView().getText().toString().contains("79009998877"));
        d.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("79009998877", prefs().getAccountId());
        // main() had set 79001234567, so confirming keeps it as the previous id.
        assertEquals("79001234567", prefs().getPreviousAccountId());

        // The set_time link opens the system date settings.
        m = main(new Intent(Intent.ACTION_VIEW, Uri.parse("tracker://set_time")));
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(m).getNextStartedActivity().getAction());
    }

    @Test
    public void serviceConfigShowsServiceBarThatOpensServicePage() {
        // With show_always false the config only shows the service bar; the whole config JSON is
        // stored in preferences.
        harness.server.setServiceConfig("{\"packages\":[\"com.elralix.xgps.tracker\"],\"enabled\":true,\"show_always\":false,\"url\":\"https://service.example/page\"}");
        Main m = main(null);
        View bar = m.findViewById(R.id.serviceView);
        harness.waitFor("service bar", () -> bar.getVisibility() == View.VISIBLE);
        assertTrue(prefs().getServiceConfigJson().contains("service.example/page"));
        // Clicking the bar opens ServiceWebActivity, which loads the configured URL in its
        // WebView.
        bar.performClick();
        Intent web = shadowOf(m).getNextStartedActivity();
        assertEquals(ServiceWebActivity.class.getName(), web.getComponent().getClassName());
        ServiceWebActivity w = Robolectric.buildActivity(ServiceWebActivity.class, web).setup().get();
        assertEquals("https://service.example/page", shadowOf((WebView) w.findViewById(R.id.contentWebView)).getLastLoadedUrl());
    }

    @Test
    public void servicePageShownAlwaysOpensByItselfOnceADay() {
        // With show_always true, the first Main opens the service page by itself.
        harness.server.setServiceConfig("{\"packages\":[\"com.elralix.xgps.tracker\"],\"enabled\":true,\"show_always\":true,\"url\":\"https://service.example/page\"}");
        Main first = main(null);
        harness.waitFor("service page", () -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(ServiceWebActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A second Main on the same day shows just the bar and starts nothing, and the first one
        // starts nothing more.
        Main second = main(null);
        harness.waitFor("service bar", () -> second.findViewById(R.id.serviceView).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(first).getNextStartedActivity());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void uiConfigGivesPrivacyLinkAndTermsInMenu() {
        harness.server.setUiConfig("https://example.org/privacy", "Server terms");
        // The UI config arrives once the service has connected, so the test waits for both values
        // before opening Main, whose menu is built from them.
        harness.startService();
        harness.waitFor("ui config", () -> prefs().getTermsOfUse() != null && prefs().getPrivacyPolicyUrl() != null);
        Main m = main(null);
        Menu menu = ((Toolbar) m.findViewById(R.id.main_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.privacyPolicyLink).isVisible());
        assertTrue(pick(m, R.id.privacyPolicyLink));
        Intent link = shadowOf(m).getNextStartedActivity();
        // The privacy item opens the URL with a plain VIEW intent.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/privacy", link.getDataString());
        assertTrue(menu.findItem(R.id.termsOfUse).isVisible());
        assertTrue(pick(m, R.id.termsOfUse));
        // The terms item shows a dialog tagged tos; idling lets it attach before it is looked up.
        idle();
        TextView text = dialog(m, "tos").getCustomView().findViewById(R.id.tos_text);
        assertEquals("Server terms", text.getText().toString());
    }

    @Test
    public void apiErrorAnswerIsToastedAndStoresNothing() {
        // The stub answers the UI config request with 403 and a message.
        harness.server.setApiError("dealer/get_ui_config", 403, "Denied");
        harness.startService();
        harness.waitFor("error toast", () -> ShadowToast.getLatestToast() != null);
        // The toast text begins with a space before ERROR, and nothing from the failed call is
        // stored.
        assertEquals(" ERROR 403: Denied", ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getTermsOfUse());
    }

    @Test
    public void premiumGisFlagFromServerRestartsMain() {
        harness.startService();
        Main m = main(null);
        // A PaaS features push with the premium GIS flag set makes Main store the flag, finish and
        // start itself again.
        harness.server.pushPaasFeatures(true);
        harness.waitFor("restart", m::isFinishing);
        assertTrue(prefs().isPremiumGis());
        assertEquals(Main.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }
}
