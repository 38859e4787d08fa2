package com.elralix.android.tracker.view

import android.support.v4.app.DialogFragment
import android.view.ViewGroup

/**
 * Base of the app's dialogs: a width in dp, kept inside the screen, and the accept step.
 */
abstract class BaseDialogFragment : DialogFragment() {

	open val dialogWidth: Int = 320

	override fun onStart() {
		super.onStart()
		val metrics = resources.displayMetrics
		val width = Math.min((dialogWidth * metrics.density).toInt(), metrics.widthPixels)
		dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
	}

	/** Closes the dialog once the user has accepted it. */
	open fun onAccepted() {
		dismissAllowingStateLoss()
	}
}
