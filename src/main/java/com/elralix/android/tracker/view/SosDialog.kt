/*
 * Asks the user to confirm an SOS. On the positive button it passes ElralixProtocol.SOS and the
 * dialog's title text to the tracking service's processEvent, then closes through onAccepted.
 */
package com.elralix.android.tracker.view

import android.app.Dialog
import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import com.cnaitrack.cnai.tracker.R
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.network.packets.ElralixProtocol

/**
 * Confirms and sends the SOS event (code 83) through the running tracking service.
 */
class SosDialog : BaseDialogFragment() {

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		return MaterialDialog.Builder(activity!!)
				.title(R.string.sosTitle)
				.content(R.string.sosText)
				.positiveText(R.string.sosSend)
				.negativeText(android.R.string.cancel)
				.onPositive { _, _ -> sendSos() }
				.build()
	}

	private fun sendSos() {
		// When getInstance() returns null the call is skipped and no event is sent, yet the dialog
		// still closes.
		TrackingService.getInstance()?.processEvent(ElralixProtocol.SOS, getString(R.string.sosTitle))
		onAccepted()
	}
}
