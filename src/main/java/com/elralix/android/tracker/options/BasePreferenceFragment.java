package com.elralix.android.tracker.options;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A preference screen from one XML. Keys in {@link #summaries} show their value as the summary,
 * formatted by the string resource mapped to them (0: the value as it is). A change of one of
 * {@link #getDependentKeys()} refreshes every preference.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected final Map<String, Integer> summaries = new HashMap<>();

    protected abstract int getPreferencesXml();

    protected abstract List<String> getDependentKeys();

    /** Sets what depends on other values, such as the enabled state or the title. */
    protected void updatePreference(Preference pref) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(getPreferencesXml());
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        refresh(getPreferenceScreen());
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = findPreference(key);
        if (pref != null) {
            updateSummary(pref);
            updatePreference(pref);
        }
        if (getDependentKeys().contains(key)) {
            refresh(getPreferenceScreen());
        }
    }

    private void refresh(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            if (pref instanceof PreferenceGroup) {
                refresh((PreferenceGroup) pref);
            } else {
                updateSummary(pref);
                updatePreference(pref);
            }
        }
    }

    private void updateSummary(Preference pref) {
        Integer format = summaries.get(pref.getKey());
        if (format == null) {
            if (pref instanceof ListPreference) {
                pref.setSummary(((ListPreference) pref).getEntry());
            }
            return;
        }
        String value = pref.getSharedPreferences().getString(pref.getKey(), "");
        pref.setSummary(format == 0 ? value : getString(format, value));
    }
}
