/*
 * Confirms a switch of the device id. The dialog shows the id stored in Preferences next to the
 * deviceId argument. On yes, it hands that argument to DeviceUtils.updateAccount and then closes
 * through onAccepted.
 */
package com.elralix.android.tracker.view

import android.app.Dialog
import android.os.Bundle
import app.sync.DeviceUtils
import app.sync.Preferences
import com.afollestad.materialdialogs.MaterialDialog
import com.cnaitrack.cnai.tracker.R

/**
 * Confirms the device id that a tracker://register link brings (its extras are the arguments) and
 * stores it.
 */
class ChangeDeviceIdDialog : BaseDialogFragment() {

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// Throws if the fragment is not attached to an activity.
		val a = activity!!
		// A missing arguments bundle becomes an empty one, so reading deviceId yields null instead
		// of failing on a null bundle.
		val args = arguments ?: Bundle()
		return MaterialDialog.Builder(a)
				.title(R.string.changeDeviceIdTitle)
				.content(getString(R.string.changeDeviceIdText, Preferences(a).deviceId, args.getString("deviceId")))
				.positiveText(R.string.yes)
				.negativeText(R.string.no)
				.onPositive { _, _ -> changeDeviceId(args) }
				.build()
	}

	private fun changeDeviceId(args: Bundle) {
		// Uses the same bundle the dialog text was built from, so the stored id is the one the
		// user saw.
		DeviceUtils.updateAccount(args.getString("deviceId"), activity!!)
		onAccepted()
	}
}
