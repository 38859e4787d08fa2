/*
 * Activity that exists only to show a non-cancelable yes/no dialog asking the user to turn on
 * location. The "reason" extra picks the message: "no_gps" gives the GPS text, and any other value
 * or no extras gives the general location text. Yes opens the system location settings and No
 * stops tracking; both then finish the activity. The dialog is rebuilt on each resume and
 * dismissed on pause, and the dialog field tells onDismiss whether a dismissal should end the
 * activity.
 */
package com.elralix.android.tracker.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.tracking.TrackingStarter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class GpsDialog extends Activity implements DialogInterface.OnDismissListener {

    protected MaterialDialog dialog;

    @Override
    protected void onResume() {
        super.onResume();

        Bundle extras = getIntent().getExtras();
        String reason = extras != null ? extras.getString("reason") : null;

        // cancelable(false) keeps back presses and outside taps from closing the dialog, and
        // autoDismiss(false) means a button press closes nothing on its own, so each callback
        // finishes the activity itself.
        dialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .titleColor(getResources().getColor(R.color.tracker_accent))
                .buttonRippleColor(getResources().getColor(R.color.tracker_accent))
                .content("no_gps".equals(reason) ? R.string.noGpsDialog : R.string.noLocationDialog)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .cancelable(false)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.cancel();
                        TrackingStarter.stopTracking(GpsDialog.this);
                        finish();
                    }
                })
                .dismissListener(this)
                .build();

        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (dialog != null) {
            // The field is cleared before dismissing, so onDismiss sees null and leaves the
            // activity alive for the next onResume to show the dialog again.
            MaterialDialog dialog = this.dialog;
            this.dialog = null;
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only finish activity if not paused
        if (this.dialog != null)
            finish();
    }
}
