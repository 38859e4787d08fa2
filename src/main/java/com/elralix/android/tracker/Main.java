/*
 * Hosts the main tabbed screen: a toolbar, a tab strip over a view pager fed by MainPagerAdapter,
 * and a service status bar driven by ServiceBarReceiver. Intents from launch or onNewIntent are
 * routed by their "type" extra or their tracker scheme link to pick a tab, open the SOS dialog,
 * offer a device id change or open date settings. Each resume checks first launch, device id and
 * tracking state, and registers two receivers that onPause unregisters. A change in the premium
 * GIS flag, seen on resume or by broadcast, restarts the activity so the tabs are rebuilt; the
 * selected tab is saved by id across recreation.
 */
package com.elralix.android.tracker;

import app.sync.AppUtils;
import app.sync.DeviceUtils;
import app.Logger;
import app.sync.Preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.activity.BaseLocationActivity;
import com.elralix.android.tracker.activity.IntroActivity;
import com.elralix.android.tracker.chat.ChatFragment;
import com.elralix.android.tracker.options.Options;
import com.elralix.android.tracker.tracking.AlarmScheduler;
import com.elralix.android.tracker.tracking.TrackingStarter;
import com.elralix.android.tracker.view.ChangeDeviceIdDialog;
import com.elralix.android.tracker.view.IdRequestDialog;
import com.elralix.android.tracker.view.MainPagerAdapter;
import com.elralix.android.tracker.view.ServiceBarReceiver;
import com.elralix.android.tracker.view.SosDialog;
import com.elralix.android.tracker.view.TermsOfServiceDialog;

public class Main extends BaseLocationActivity {
    @BindView(R.id.main_toolbar) protected Toolbar toolbar;
    @BindView(R.id.tabs) protected PagerSlidingTabStrip tabs;
    @BindView(R.id.pager) protected ViewPager pager;
    @BindView(R.id.serviceView) protected View serviceView;
    private Preferences settings = new Preferences(this);
    private MainPagerAdapter pagerAdapter;
    /**
     * Premium GIS flag as it was when the tabs were built; onResume compares it with the current
     * value and restarts the activity when they differ.
     */
    private boolean premiumAtCreate;
    private BroadcastReceiver premiumGisReceiver;
    private ServiceBarReceiver serviceConfigReceiver;
    /**
     * True when this instance was recreated from saved state; handed to ServiceBarReceiver when it
     * is first created.
     */
    private boolean activityRestored;

    public static boolean isDemoFlavor() {
        return "generic".equalsIgnoreCase("gdemoi");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        if (getResources().getBoolean(R.bool.showAppTitle)) {
            toolbar.setNavigationIcon(R.drawable.ic_main);
            getSupportActionBar().setTitle(R.string.toolbar_name);
        } else {
            toolbar.setNavigationIcon(null);
            getSupportActionBar().setTitle(null);
        }

        premiumAtCreate = settings.isPremiumGis();
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(pagerAdapter);
        tabs.setViewPager(pager);

        // The tab is restored by its saved id rather than a position, and selectTab defers the
        // switch until after the rest of setup.
        if (savedInstanceState != null) {
            selectTab(savedInstanceState.getLong("selectedTabId"));
            activityRestored = savedInstanceState.getBoolean("activityRestored");
        }

        if (AppUtils.isLargeScreen(this)) {
            // increase tab texts size
            tabs.setTextSize((int) AppUtils.dpToPx(18, this));
        }

        // Only the idle scroll state is acted on, so onTabSwitched runs once after a swipe settles
        // rather than on every scroll step.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override public void onPageSelected(int position) {

            }

            @Override public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    onTabSwitched();
                }
            }
        });

        // Launch intents are handled only on a fresh start, so a recreated activity does not
        // switch tabs or open dialogs a second time.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }

        if (settings.shouldCancelAlarms()) {
            AlarmScheduler.cancelAllPending(this);
        }

        // Created once here but registered only between onResume and onPause; any broadcast on
        // premiumGisIntent restarts the screen.
        premiumGisReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                restartActivity();
            }
        };
    }

    /**
     * Finishes this instance and starts a new Main, whose onCreate rebuilds the pager adapter with
     * the current premium state.
     */
    private void restartActivity() {
        finish();
        startActivity(new Intent(Main.this, Main.class));
    }

    /**
     * Queues the work on handler instead of running it inline; it refreshes the adapter, maps the
     * tab id to a position with getPositionById, then runs onTabSwitched so the chat tab learns if
     * it was left.
     */
    private void selectTab(final long tabId) {
        handler.post(new Runnable() {
            public void run() {
                pagerAdapter.notifyDataSetChanged();
                pager.setCurrentItem(pagerAdapter.getPositionById(tabId));
                onTabSwitched();
            }
        });
    }

    /**
     * When the current page is not the chat tab, hides the soft keyboard and, if the chat fragment
     * is found by its adapter tag, calls its onTabHidden.
     */
    private void onTabSwitched() {
        int chatTabIndex = pagerAdapter.getChatPosition();
        if (pager.getCurrentItem() != chatTabIndex) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(pager.getWindowToken(), 0);
            Fragment f = getSupportFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(chatTabIndex));
            if (f instanceof ChatFragment) {
                ((ChatFragment) f).onTabHidden();
            }
        }
    }

    /**
     * Extras are read before setIntent(null) clears the stored intent, so later getIntent() calls
     * do not see it. The type-based handlers each match a different "type" value, so at most one
     * of them acts; the register link is judged by its data URI, and the set-time link is checked
     * even without extras.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) return;

        Logger.log("Intent:" + intent + "\n");

        Bundle extras = intent.getExtras();
        setIntent(null);
        if (extras != null) {
            handleNewChatMessage(extras);
            handleSosType(extras);
            handleRegisterLink(intent);
            selectTaskTab(extras);
            handleStatusChange(extras);
        }

        handleSetTimeLink(intent);
    }

    /**
     * For task_change, shows the tasks tab; a negative position means the adapter has no tasks tab
     * and nothing changes.
     */
    private void selectTaskTab(Bundle extras) {
        String type = extras.getString("type", "");
        if (type.equals("task_change")) {
            int idx = pagerAdapter.getTasksPosition();
            if (idx >= 0) {
                pager.setCurrentItem(idx);
            }
        }
    }

    private void handleRegisterLink(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }

        if ("register".equals(data.getHost()) && "tracker".equals(data.getScheme())) {
            String newId = intent.getStringExtra("deviceId");
            if (!DeviceUtils.isValidPhoneNumber(newId)) {
                return;
            }

            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag("changeDeviceId") == null) {
                dismissDialogFragment("id_request_dialog");

                ChangeDeviceIdDialog dialog = new ChangeDeviceIdDialog();
                dialog.setArguments(intent.getExtras());
                showDialogFragment(dialog, "changeDeviceId");
            }
        }
    }

    private void handleSetTimeLink(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }

        if ("set_time".equals(data.getHost()) && "tracker".equals(data.getScheme())) {
            Intent dateSettings = new Intent(Settings.ACTION_DATE_SETTINGS);
            startActivity(dateSettings);
        }
    }

    /**
     * Opens the SOS dialog for the SOS button type; showSosDialog itself does nothing while
     * tracking is inactive.
     */
    private void handleSosType(Bundle extras) {
        String type = extras.getString("type", "");
        if (type.equals("com.elralix.xgps.tracker.SOS_BUTTON_CLICKED")) {
            showSosDialog();
        }
    }

    /**
     * For status_change, switches to the tab whose id is in selectedTabId; a missing extra reads
     * as 0.
     */
    private void handleStatusChange(Bundle extras) {
        String type = extras.getString("type", "");
        if (type.equals("status_change")) {
            selectTab(extras.getLong("selectedTabId"));
        }
    }

    /**
     * For new_chat_message, opens the chat tab if the adapter has one.
     */
    private void handleNewChatMessage(Bundle extras) {
        String type = extras.getString("type", "");
        if (type.equals("new_chat_message")) {
            int chatTabIndex = pagerAdapter.getChatPosition();
            if (chatTabIndex >= 0) {
                pager.setCurrentItem(chatTabIndex);
            }
        }
    }

    /**
     * The new intent is handled directly rather than stored first with setIntent.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        if (premiumAtCreate != settings.isPremiumGis()) {
            restartActivity();
        }

        // On first launch the intro screen opens; otherwise an invalid device id brings up the id
        // request dialog, unless it, the change dialog or the how-to dialog is already showing, so
        // repeated resumes do not stack copies.
        if (settings.isFirstLaunch()) {
            IntroActivity.launch(this);
        } else if (!DeviceUtils.isValidPhoneNumber(settings.getDeviceId())) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag("id_request_dialog") == null && fm.findFragmentByTag("changeDeviceId") == null
                && fm.findFragmentByTag("id_how_to_dialog") == null) {
                showDialogFragment(new IdRequestDialog(), "id_request_dialog");
            }
        }

        // With tracking enabled, a stopped service is started, while a running one only gets the
        // Google Play check.
        if (settings.isTrackingEnabled()) {
            if (!TrackingService.getServiceState().isActive()) {
                TrackingStarter.startTracking(this);
            } else {
                TrackingStarter.checkGooglePlay(this);
            }
        }

        if (premiumGisReceiver != null) {
            registerReceiver(premiumGisReceiver, new IntentFilter("premiumGisIntent"));
        }

        // The bar receiver is created on the first resume and reused afterwards; it is registered
        // on every resume and unregistered in onPause.
        if (serviceConfigReceiver == null) {
            serviceConfigReceiver = new ServiceBarReceiver(this, serviceView, activityRestored);
        }

        // Listens for the broadcast TrackerApplication.setServiceConfig sends after storing a
        // non-empty config.
        registerReceiver(serviceConfigReceiver, new IntentFilter("com.elralix.xgps.tracker.SERVICE_CONFIG_UPDATED"));

        super.onResume();
    }

    @Override
    protected void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is swallowed so the pause always completes.
        try {
            if (premiumGisReceiver != null) unregisterReceiver(premiumGisReceiver);
        } catch (IllegalArgumentException ignore) {
        }
        try {
            if (serviceConfigReceiver != null) unregisterReceiver(serviceConfigReceiver);
        } catch (IllegalArgumentException ignore) {
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The options item carries its own intent to the Options activity, so
        // onOptionsItemSelected has no case for it and passes it to the superclass.
        menu.findItem(R.id.optionsMenu)
            .setIntent(new Intent(this, Options.class));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The SOS case returns the dialog result, so the item stays unhandled when the tracking
        // service is inactive.
        switch (item.getItemId()) {
            case R.id.sosButton:
                return showSosDialog();

            case R.id.getStartedMenu:
                IntroActivity.launch(this);
                return true;

            case R.id.termsOfUse:
                showTermsDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The privacy link is shown only with a non-empty policy URL, which becomes its view intent;
     * the terms item is shown for premium GIS or when terms text is set.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem privacyPolicyLink = menu.findItem(R.id.privacyPolicyLink);
        if (!TextUtils.isEmpty(settings.getPrivacyPolicyUrl())) {
            privacyPolicyLink.setVisible(true);

            Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW);
            privacyPolicyIntent.setData(Uri.parse(settings.getPrivacyPolicyUrl()));
            privacyPolicyLink.setIntent(privacyPolicyIntent);
        } else {
            privacyPolicyLink.setVisible(false);
        }

        MenuItem touLink = menu.findItem(R.id.termsOfUse);
        if (settings.isPremiumGis() || !TextUtils.isEmpty(settings.getTermsOfUse())) {
            touLink.setVisible(true);
        } else {
            touLink.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Stores the tab id rather than its position, and marks the next instance as restored for
     * ServiceBarReceiver.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("selectedTabId", pagerAdapter.getTabId(pager.getCurrentItem()));
        outState.putBoolean("activityRestored", true);
    }

    /**
     * Returns false without showing anything while the tracking service is not active.
     */
    private boolean showSosDialog() {
        if (!TrackingService.getServiceState().isActive()) {
            return false;
        }

        showDialogFragment(new SosDialog(), "sos");
        return true;
    }

    private void showTermsDialog() {
        showDialogFragment(new TermsOfServiceDialog(), "tos");
    }

    /**
     * Refreshes the service bar before the superclass start; on the very first start the receiver
     * is still null, since onResume creates it.
     */
    @Override protected void onStart() {
        if (serviceConfigReceiver != null) {
            serviceConfigReceiver.refresh();
        }
        super.onStart();
    }
}
