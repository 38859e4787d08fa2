/*
 * Wraps a lambda as a MaterialDialog button callback that runs it on each click, whichever button.
 */
package com.elralix.android.tracker.task.form

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal class DeleteConfirmListener(
        val action: () -> Unit
) : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        action()
    }

}
