package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stored states of the server's toggle buttons, and the widget switch.
 */
public class ButtonSettings {
    private final SharedPreferences prefs;

    public ButtonSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean loadState(int code) {
        return prefs.getBoolean("button_state_" + code, false);
    }

    /** Returns the state as the controller takes it: 1 on, 0 off. */
    public int saveState(int code, boolean checked) {
        prefs.edit().putBoolean("button_state_" + code, checked).apply();
        return checked ? 1 : 0;
    }

    /** Whether the widget may start and stop tracking. */
    public boolean isWidgetControlEnabled() {
        return prefs.getBoolean("widget_control", true);
    }
}
