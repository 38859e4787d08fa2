/*
 * Presents the tracking settings screen and greys out the manual interval, distance and angle rows
 * whenever the matching tracking mode is "balanced". The battery mode and the plugged-in mode each
 * have their own set of rows, and these are checked again after every preference change.
 */
package com.elralix.android.tracker.options;

import app.sync.Preferences;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.TrackerApplication;

import java.util.Arrays;
import java.util.List;

public class TrackingPreferenceFragment extends BasePreferenceFragment {

    /**
     * The two mode keys whose values decide which rows are enabled.
     */
    private static final List<String> DEPENDENT_KEYS = Arrays.asList("tracking_type", "tracking_type_plugged");


    @Override
    protected int getPreferencesXml() {
        return R.xml.tracking_preferences;
    }

    public TrackingPreferenceFragment() {
        // The plugged-in variants reuse the same detail strings as the battery variants.
        summaries.put("tracking_interval", R.string.trackingIntervalDetails);
        summaries.put("tracking_distance", R.string.trackingDistanceDetails);
        summaries.put("tracking_angle", R.string.trackingAngleDetails);
        summaries.put("tracking_interval_plugged", R.string.trackingIntervalDetails);
        summaries.put("tracking_distance_plugged", R.string.trackingDistanceDetails);
        summaries.put("tracking_angle_plugged", R.string.trackingAngleDetails);
    }

    @Override
    protected void updatePreference(Preference pref) {
        // findPreference returns null for a key that is not in the inflated XML. This also covers
        // the fixed keys passed in from onSharedPreferenceChanged.
        if (pref == null) {
            return;
        }

        Preferences preferences = TrackerApplication.getPreferences();
        String key = pref.getKey();
        if ("tracking_distance".equals(key) ||
                "tracking_interval".equals(key) ||
                "tracking_angle".equals(key) ||
                "tracking_angle_enabled".equals(key)) {
            // For example, setting tracking_type to "balanced" disables tracking_distance, while
            // tracking_distance_plugged stays enabled until tracking_type_plugged is also
            // "balanced".
            if ("balanced".equals(preferences.getTrackingType())) {
                pref.setEnabled(false);
            } else {
                pref.setEnabled(true);
            }
        }
        if ("tracking_distance_plugged".equals(key) ||
                "tracking_interval_plugged".equals(key) ||
                "tracking_angle_plugged".equals(key) ||
                "tracking_angle_plugged_enabled".equals(key) ) {
            if ("balanced".equals(preferences.getPluggedTrackingType())) {
                pref.setEnabled(false);
            } else {
                pref.setEnabled(true);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        super.onSharedPreferenceChanged(preferences, key);
        // Re-evaluates every row on any change, because a change to a mode key must update rows
        // under other keys.
        for (String prefName : summaries.keySet()) {
            updatePreference(findPreference(prefName));
        }
        // The two angle checkboxes have no summary entry, so the loop above does not reach them
        // and they are updated here by name.
        updatePreference(findPreference("tracking_angle_plugged_enabled"));
        updatePreference(findPreference("tracking_angle_enabled"));
    }

    @Override
    protected List<String> getDependentKeys() {
        return DEPENDENT_KEYS;
    }
}
