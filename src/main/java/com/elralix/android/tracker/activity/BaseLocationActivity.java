/*
 * Base activity that gives subclasses a main-thread Handler, helpers to add dialog fragments by
 * tag and later remove them, and a location-permission check on every resume. While fine location
 * is denied, an indefinite snackbar offers a shortcut to this app's system settings page. Once the
 * permission is granted, the next resume dismisses that snackbar. Other screens use the static
 * showSnackbar helper to flash a short message.
 */
package com.elralix.android.tracker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cnaitrack.cnai.tracker.R;

import app.sync.FragmentRunnable;

public abstract class BaseLocationActivity extends AppCompatActivity {

    /**
     * Created in onCreate, so it is bound to the main looper, and dismissDialogFragment depends on
     * onCreate having run first.
     */
    protected Handler handler;
    /**
     * Holds the last snackbar shown for the denied permission, so a later resume can dismiss it
     * after the user grants access.
     */
    private Snackbar locationSnackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    protected void showDialogFragment(DialogFragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, tag);
        // Allowing state loss lets the dialog be added even after onSaveInstanceState, where
        // commit() would throw; the add can then be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    protected void dismissDialogFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // Only a DialogFragment goes on; an unknown tag gives null, which fails instanceof, so
        // nothing is posted. The work is posted instead of run inline, so it happens on a later
        // pass of the main loop.
        if (fragment instanceof DialogFragment)
            handler.post(new FragmentRunnable(fragment));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume because the user can grant or revoke the permission in settings
        // while the activity is in the background.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            locationSnackbar = Snackbar.make(findViewById(android.R.id.content), R.string.location_denied_snack, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.location_denied_snack_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The "package:" scheme plus this app's package name opens the details
                        // page of this app specifically.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        // These three flags open settings in its own task, leaving no back-stack
                        // or recents entry behind.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                });

            locationSnackbar.show();
        } else if (locationSnackbar != null) {
            locationSnackbar.dismiss();
        }
    }

    public static void showSnackbar(Activity activity, int messageRes) {
        // Launch a snackbar
        Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
            activity.getString(messageRes),
            Snackbar.LENGTH_LONG)
            .show();
    }
}
