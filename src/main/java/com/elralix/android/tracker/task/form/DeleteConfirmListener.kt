package com.elralix.android.tracker.task.form

import app.sync.DialogButton
import app.sync.MessageDialog

/**
 * Runs action on click. The dialog registers it only for the positive button.
 */
internal class DeleteConfirmListener(
        val action: () -> Unit
) : MessageDialog.DialogCallback {

    override fun onClick(dialog: MessageDialog, which: DialogButton) {
        action()
    }

}
