/*
 * Base screen for a single task. onCreate reads the task id from the launching intent and fetches
 * the shared TaskDao. Each onResume registers a local broadcast receiver for recorded locations
 * and builds a fresh subscription set, whose tracked subscription comes from the subclass's
 * createSubscription via resubscribe. onPause tears both down again, so they exist only while the
 * screen is in the foreground. Subclasses react to new fixes by overriding onLocationUpdated and
 * read the latest fix through getLocation; one progress dialog is held in a field and dismissed on
 * destroy.
 */
package com.elralix.android.tracker.task;

import app.sync.TaskDao;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.tracking.LocationTracker;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class TaskActivity extends AppCompatActivity {

    /**
     * Stays -1 until onCreate, and is still -1 after it when the intent carries no taskId extra.
     */
    protected int taskId = -1;
    protected CompositeSubscription subscriptions;
    protected Subscription subscription;
    protected TaskDao taskDao;
    protected ProgressDialog progressDialog;
    protected BroadcastReceiver locationReceiver;
    /**
     * Seeded at construction with the tracker's last fix, then overwritten on each resume and on
     * each broadcast.
     */
    protected Location location = LocationTracker.getLastLocation();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        taskId = intent.getIntExtra("taskId", -1);
        taskDao = TrackerApplication.getTaskDao();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.elralix.xgps.tracker.LOCATION_RECORDED");
        locationReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast's extra replaces the held location before the hook runs, so
                // onLocationUpdated sees the new value through getLocation.
                location = intent.getParcelableExtra("location");
                onLocationUpdated();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, filter);
        location = LocationTracker.getLastLocation();
        // A fresh CompositeSubscription for each resume; onPause clears the previous one.
        subscriptions = new CompositeSubscription();
        resubscribe();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected abstract Subscription createSubscription();

    /**
     * Only valid between onResume and onPause, because subscriptions is created in onResume. Only
     * the tracked subscription is swapped, so a subclass can restart its data stream without
     * touching anything else it added to the set.
     */
    protected final void resubscribe() {
        subscriptions.remove(subscription);
        subscription = createSubscription();
        subscriptions.add(subscription);
    }

    @Override
    public void onPause() {
        super.onPause();
        subscriptions.clear();
        // Cleared so the next resubscribe after a resume has no stale subscription to remove.
        subscription = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
    }

    protected void showTaskNotFound() {
        Toast.makeText(this, R.string.taskNotFoundMessage, Toast.LENGTH_LONG).show();
        finish();
    }

    protected void onLocationUpdated() {
    }

    public Location getLocation() {
        return location;
    }

    public synchronized void showLoading(boolean show) {
        showProgress(show, R.string.loading);
    }

    public synchronized void showProgress(boolean show, int stringId) {
        // With show false nothing happens, so dialogs are closed only through hideProgress. The
        // dialog is indeterminate and the user cannot cancel it.
        if (show) {
            progressDialog = ProgressDialog.show(this, null, getString(stringId), true, false);
        }
    }

    public synchronized void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity's window goes away.
        hideProgress();
        super.onDestroy();
    }
}
