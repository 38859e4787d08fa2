/*
 * Sets up process-wide state at app start: crash reporting, the Once library, preferences, default
 * settings and the task store, then listens for connectivity changes. Preferences, task store and
 * instance sit in static fields with static getters, so they are null until onCreate has run.
 * Whenever a network is active, the running tracking service, if any, is told and a migration
 * check starts; the flag that blocks overlapping checks is cleared by setServiceConfig, which also
 * announces a non-empty config to the main screen.
 */
package com.elralix.android.tracker;

import jonathanfinerty.once.Once;
import app.AppInitializer;
import app.CrashCore;
import app.sync.ErrorLogger;
import app.KitRegistry;
import app.MigrationCheckTask;
import app.sync.Preferences;
import app.sync.SyncDatabase;
import app.sync.TaskDao;
import app.sync.TaskDbHelper;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;

import com.cnaitrack.cnai.tracker.R;

import java.util.Arrays;

import net.gotev.uploadservice.UploadService;

public class TrackerApplication extends Application {
    private static TaskDao taskDao;

    private static Preferences preferences;

    private static TrackerApplication instance;

    private String errorMessage;

    private BroadcastReceiver connectivityReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance is non-null for the rest of setup.
        instance = this;

        CrashCore crashlyticsKit = new CrashCore.Builder()
            .disabled(false)
            .build();
        KitRegistry.with(this, new ErrorLogger.Builder().core(crashlyticsKit).build(), new ErrorLogger());

        AppInitializer.init(this);

        Once.initialise(this);

        // Created before initDefaults, which reads and may reset the tracking type through it.
        preferences = new Preferences(this);

        initDefaults();

        taskDao = new TaskDao(new TaskDbHelper(this));

        // enable AppCompat support for vector resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        UploadService.NAMESPACE = "com.elralix.xgps.tracker";

        // Runs on each connectivity broadcast; a null active network means no connection, so
        // nothing is done.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    // When no service instance is returned, only the migration check runs.
                    TrackingService service = TrackingService.getInstance();
                    if (service != null) {
                        service.onNetworkAvailable();
                    }

                    checkMigration();
                }
            }
        };
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


    public static TaskDao getTaskDao() {
        return taskDao;
    }


    public static Preferences getPreferences() {
        return preferences;
    }

    public static TrackerApplication getInstance() {
        return instance;
    }

    /** Tasks of the previous account are dropped. */
    public void onAccountChanged() {
        taskDao.clearTasks();
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setWrongTime(boolean wrongTime) {
        preferences.setTimeMismatch(wrongTime);
    }


    private void initDefaults() {
        // With readAgain false, XML defaults are applied only if they were not applied before,
        // leaving values the user set untouched.
        PreferenceManager.setDefaultValues(this, R.xml.options_prefs, false);

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Writes widget_control back with its current value, or true when unset, so the key is
        // always stored explicitly.
        defaultPreferences.edit().putBoolean("widget_control",
            defaultPreferences.getBoolean("widget_control", true)).apply();

        // check current tracking profile stored in prefs
        if (!Arrays.asList(getResources().getStringArray(R.array.trackingTypeValues)).contains(preferences.getTrackingType())) {
            preferences.resetTrackingType();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        SyncDatabase.stop();
    }

    /**
     * Set when a check starts and cleared only by setServiceConfig, so at most one check runs at a
     * time.
     */
    private boolean migrationInProgress;

    /**
     * Network is checked again because this is public and may be called outside the receiver; with
     * no connection the flag stays clear so the next connectivity event can retry.
     */
    public void checkMigration() {
        if (migrationInProgress) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            // Set before the task starts so further connectivity events do not launch parallel
            // checks.
            migrationInProgress = true;

            new MigrationCheckTask(this).execute(preferences.getMigrationUrl());
        }
    }

    /**
     * Stores the config JSON even when empty, but broadcasts the config update only for a non-empty
     * one.
     */
    public void setServiceConfig(String json) {
        preferences.setServiceConfig(json);
        migrationInProgress = false;

        if (!TextUtils.isEmpty(json)) {
            sendBroadcast(new Intent("com.elralix.xgps.tracker.SERVICE_CONFIG_UPDATED"));
        }
    }
}
