/*
 * Shows a dialog that cannot be cancelled, with the Play services status taken from the intent
 * extra "resultCode" (0 when absent), and builds it again on each resume. Pressing OK finishes the
 * activity. Any dismissal also finishes it while the field still holds the dialog. onPause empties
 * the field before dismissing, so pausing leaves the activity alive and the next onResume shows a
 * new dialog.
 */
package com.elralix.android.tracker.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.cnaitrack.cnai.tracker.R;

/**
 * Hosts only a dialog telling that tracking needs Google Play services, which are missing or out of
 * date (extra "resultCode", the Play services status). The activity finishes with the dialog.
 */
public class NoGooglePlayDialog extends Activity implements DialogInterface.OnDismissListener {

    protected MaterialDialog dialog;

    @Override
    protected void onResume() {
        super.onResume();

        int resultCode = getIntent().getIntExtra("resultCode", 0);
        dialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .titleColor(getResources().getColor(R.color.tracker_accent))
                .title(R.string.noGooglePlayTitle)
                .content(getString(R.string.noGooglePlayDialog, resultCode))
                .positiveText(R.string.ok)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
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
            // The field is cleared before dismiss so that onDismiss, which runs from it, sees null
            // and does not finish the activity.
            MaterialDialog dialog = this.dialog;
            this.dialog = null;
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Null only during a dismissal that onPause started.
        if (this.dialog != null)
            finish();
    }
}
