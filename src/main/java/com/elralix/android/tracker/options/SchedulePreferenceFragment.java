/*
 * Presents the schedule settings screen: day-of-week rows get localized titles, and toggling the
 * schedule or changing its start or finish time starts, cancels or re-arms alarms through
 * AlarmScheduler.
 */
package com.elralix.android.tracker.options;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.tracking.AlarmScheduler;

import org.joda.time.DateTimeField;
import org.joda.time.chrono.ISOChronology;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SchedulePreferenceFragment extends BasePreferenceFragment {

    @Override
    protected int getPreferencesXml() {
        return R.xml.schedule_prefs;
    }

    /**
     * Registers both time keys in the inherited summaries map; unlike the tracking fragment, the
     * value given is 0 rather than a string resource.
     */
    public SchedulePreferenceFragment() {
        summaries.put("start_time", 0);
        summaries.put("finish_time", 0);
    }

    @Override
    protected void updatePreference(Preference pref) {
        // Only day rows are retitled. The last character of the key is taken as the ISO day
        // number, so "schedule_day_3" gives 3, which Joda names as Wednesday in an English locale.
        // A non-digit ending returns early and leaves the title as set in the XML.
        if(pref.getKey().contains("schedule_day_")) {
            Integer dayOfWeek;
            try {
                dayOfWeek = Integer.valueOf(pref.getKey().substring(pref.getKey().length() - 1));
            } catch (NumberFormatException nfe) {
                return;
            }
            String title = getDayName(dayOfWeek);
            StringBuilder name = new StringBuilder(title);
            // Capitalizes the first letter, because some locales give day names in lower case. The
            // fallback of two spaces passes through unchanged.
            title = name.substring(0, 1).toUpperCase() + name.substring(1);
            pref.setTitle(title);
        }
    }

    private String getDayName(int dayOfWeek) {
        // Joda's ISO dayOfWeek runs from 1 for Monday to 7 for Sunday. Any other number, such as 0
        // or 8 from a key ending in that digit, falls to the default.
        final DateTimeField dayNames = ISOChronology.getInstance().dayOfWeek();
        switch (dayOfWeek) {
            case 1:
                return dayNames.getAsText(1, Locale.getDefault());
            case 2:
                return dayNames.getAsText(2, Locale.getDefault());
            case 3:
                return dayNames.getAsText(3, Locale.getDefault());
            case 4:
                return dayNames.getAsText(4, Locale.getDefault());
            case 5:
                return dayNames.getAsText(5, Locale.getDefault());
            case 6:
                return dayNames.getAsText(6, Locale.getDefault());
            case 7:
                return dayNames.getAsText(7, Locale.getDefault());
            default:
                return "  ";
        }
    }

    @Override
    protected List<String> getDependentKeys() {
        // Returns a new empty list on each call, so this screen declares no dependent keys.
        return new ArrayList<>();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // A changed start or finish time re-arms the matching alarm.
        switch(key) {
            case "schedule_enabled":
                // Reads the checkbox's own state rather than the SharedPreferences argument, which
                // requires the XML element for this key to be a CheckBoxPreference.
                if(((CheckBoxPreference)findPreference(key)).isChecked()) {
                    AlarmScheduler.scheduleAll(getActivity());
                } else {
                    AlarmScheduler.cancelAllPending(getActivity());
                }
                break;
            case "start_time":
                AlarmScheduler.rescheduleStart(getActivity());
                break;
            case "finish_time":
                AlarmScheduler.rescheduleStop(getActivity());
                break;
            default:
                break;
        }
    }
}
