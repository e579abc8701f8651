/*
 * Shows the simplified channel-editing explanation with one tappable phrase, wired to LinkSpan2
 * with kind 1. The tap navigates the fullscreen settings fragment back and closes this dialog.
 * That only works when this dialog's parent chain reaches the settings fragment three levels up.
 * Otherwise the safe cast fails and the tap just dismisses.
 */
package app.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.dialog.AlertDialogBuilder
import obvirel.TVGuide.R

class SimpleChannelsEditDialog : DialogFragment() {

	@SuppressLint("InflateParams")
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		return layoutInflater.inflate(R.layout.fragment_time_explain_dialog, null).let { view ->
			view.findViewById<TextView>(R.id.dialog_textview).apply {
				val message = getString(R.string.channels_edit_dialog_message_simple)
				// Kind 1 selects the back-navigation branch, which requires this fragment to be a
				// SimpleChannelsEditDialog.
				val span = LinkSpan2(this@SimpleChannelsEditDialog, kind = 1)
				val clickable = getString(R.string.channels_edit_dialog_message_simple_clickable_1)
				val start = message.indexOf(clickable, ignoreCase = true)
				text = SpannableString(message).apply {
					// The span runs from the match start for the phrase's length, so the phrase
					// must appear in the message, ignoring case.
					setSpan(span, start, clickable.length + start, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
				}
				movementMethod = LinkMovementMethod.getInstance()
			}

			AlertDialogBuilder(requireContext())
				.setTitle(R.string.channels_name)
				.setView(view)
				.setDismissButton(R.string.close)
				.create()
		}
	}
}
