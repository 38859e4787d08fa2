/*
 * Opens OptionsFragment as the first page and lets each preference that names a fragment open it
 * in place of the current page, on the back stack. Back and the Up arrow both pop that stack first
 * and leave the activity only when the stack is empty.
 */
package com.elralix.android.tracker.options;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.TrackerApplication;

import java.util.Collections;
import java.util.List;

import app.sync.DeviceUtils;
import app.sync.Preferences;

/**
 * Settings: the tracking server and a list of the settings pages (options_prefs), each opening its
 * preference fragment.
 */
public class Options extends AppCompatActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the fragment manager restores the shown page, so adding one again would
        // put a second copy on top.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new OptionsFragment()).commit();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Built from the class name and extras that the preference carries.
        Fragment fragment = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
        // True tells the caller that the switch is handled here.
        return true;
    }

    /** Back leaves a settings page for the list first; the pages are framework fragments. */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The server and port show their values; a change of either goes through
     * DeviceUtils.updateServerSettings, which reconnects tracking to the new address.
     */
    public static class OptionsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

        /**
         * A format of 0 shows the stored text as the summary without a string resource.
         */
        public OptionsFragment() {
            summaries.put("server", 0);
            summaries.put("port", 0);
        }

        @Override
        protected int getPreferencesXml() {
            return R.xml.options_prefs;
        }

        @Override
        protected List<String> getDependentKeys() {
            // No key here needs the whole screen refreshed; each change updates only its own
            // summary.
            return Collections.emptyList();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            findPreference("server").setOnPreferenceChangeListener(this);
            findPreference("port").setOnPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Preferences settings = TrackerApplication.getPreferences();
            // The listener runs before the new value is stored, so the changed key takes newValue
            // and the other comes from the saved settings. For example, a new port "5027" is
            // passed together with the saved server name. The port value arrives as text, and the
            // saved int port is turned into text to match.
            boolean server = "server".equals(preference.getKey());
            DeviceUtils.updateServerSettings(server ? (String) newValue : settings.getServer(),
                    server ? String.valueOf(settings.getPort()) : (String) newValue, getActivity());
            // True lets the preference keep the new value.
            return true;
        }
    }
}
