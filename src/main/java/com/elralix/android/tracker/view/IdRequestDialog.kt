package com.elralix.android.tracker.view

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import app.sync.DeviceUtils
import app.sync.Preferences
import com.afollestad.materialdialogs.MaterialDialog
import com.cnaitrack.cnai.tracker.R

/**
 * Asks for the device id (a phone number) and stores it once it is valid. Main shows it while the
 * stored id is not valid; it cannot be cancelled.
 */
class IdRequestDialog : BaseDialogFragment() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		isCancelable = false
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val a = activity!!
		return MaterialDialog.Builder(a)
				.title(R.string.idRequestTitle)
				.content(R.string.idRequestText)
				.inputType(InputType.TYPE_CLASS_PHONE)
				.input(getString(R.string.idRequestHint), Preferences(a).accountId, false) { dialog, input -> onIdEntered(dialog, input.toString().trim()) }
				.positiveText(R.string.ok)
				.neutralText(R.string.idHowToButton)
				.onNeutral { _, _ -> showHowTo() }
				.autoDismiss(false)
				.cancelable(false)
				.build()
	}

	private fun onIdEntered(dialog: MaterialDialog, id: String) {
		if (!DeviceUtils.isValidPhoneNumber(id)) {
			dialog.inputEditText?.error = getString(R.string.idRequestInvalid)
			return
		}
		DeviceUtils.updateAccount(id, activity)
		onAccepted()
	}

	private fun showHowTo() {
		fragmentManager?.beginTransaction()?.add(HowToDialog(), "id_how_to_dialog")?.commitAllowingStateLoss()
		dismissAllowingStateLoss()
	}

	/**
	 * Tells where the device id comes from, then goes back to the request.
	 */
	class HowToDialog : BaseDialogFragment() {

		override fun onCreate(savedInstanceState: Bundle?) {
			super.onCreate(savedInstanceState)
			isCancelable = false
		}

		override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
			return MaterialDialog.Builder(activity!!)
					.title(R.string.idHowToTitle)
					.content(R.string.idHowToText)
					.positiveText(R.string.ok)
					.cancelable(false)
					.onPositive { _, _ -> onAccepted() }
					.build()
		}

		override fun onAccepted() {
			fragmentManager?.beginTransaction()?.add(IdRequestDialog(), "id_request_dialog")?.commitAllowingStateLoss()
			super.onAccepted()
		}
	}
}
