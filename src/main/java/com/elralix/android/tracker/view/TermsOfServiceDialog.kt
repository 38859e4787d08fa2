/*
 * Builds a dialog that shows the terms text from preferences and, when enabled, the Google terms,
 * and calls onAccepted when OK is pressed. bindTosText fills the inflated view before it is handed
 * to the builder. Each text view is hidden when its source is switched off or empty.
 */
package com.elralix.android.tracker.view

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import app.sync.Preferences
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cnaitrack.cnai.tracker.R

/**
 * Shows dialog with terms of service. Tos texts are gathered from
 * [Preferences].
 */
class TermsOfServiceDialog : BaseDialogFragment() {

	override val dialogWidth: Int = 420

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val v = activity!!.layoutInflater.inflate(R.layout.dialog_tos, null)
		bindTosText(v)
		// cancelable(false) keeps back presses and outside taps from dismissing the dialog.
		return MaterialDialog.Builder(context!!)
				.cancelable(false)
				.customView(v, true)
				.positiveText(R.string.ok)
				.onPositive(object : MaterialDialog.SingleButtonCallback {
					override fun onClick(dialog: MaterialDialog, which: DialogAction) {
						onAccepted()
					}
				})
				.build()
	}

	/**
	 * Loads tos texts from [Preferences] into [R.id.tos_text]
	 * and [R.id.google_tos_text]
	 */
	fun bindTosText(dialogView: View) {
		val settings = Preferences(context!!)

		val googleTos = dialogView.findViewById<TextView>(R.id.google_tos_text) as TextView
		// Lets links in the HTML Google terms be tapped.
		googleTos.movementMethod = LinkMovementMethod.getInstance()
		if (settings.isGoogleTosEnabled) {
			// FROM_HTML_MODE_LEGACY is used on Android N and newer; older versions fall back to
			// the deprecated one-argument fromHtml.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				googleTos.text = Html.fromHtml(getString(R.string.googleTermsOfUse), Html.FROM_HTML_MODE_LEGACY)
			} else {
				@Suppress("DEPRECATION") googleTos.text = Html.fromHtml(getString(R.string.googleTermsOfUse))
			}
			googleTos.visibility = View.VISIBLE
		} else {
			googleTos.visibility = View.GONE
		}

		val tosText = dialogView.findViewById<TextView>(R.id.tos_text) as TextView
		// TextUtils.isEmpty treats null and "" alike, so either one hides the terms view.
		if (!TextUtils.isEmpty(settings.termsOfUse)) {
			tosText.text = settings.termsOfUse
			tosText.visibility = View.VISIBLE
		} else {
			tosText.visibility = View.GONE
		}
	}
}
