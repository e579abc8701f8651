/*
 * Lets the user choose an hour offset from -12 to +12 with minus and plus buttons. The OK button
 * confirms through DialogClickListener with code 5. The explanatory text shows the device's
 * current time-zone name in bold and carries two tappable phrases, handled by LinkSpan (code 3)
 * and TimeLinkSpan (code 2). The message variant and the starting offset come from the fragment's
 * arguments.
 */
package app.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.channels.MainViewModel
import app.dialog.AlertDialogBuilder
import app.filter.DialogClickListener
import obvirel.TVGuide.R
import java.util.Calendar

class TimeshiftDialog : DialogFragment() {

	lateinit var timeshiftTextView: TextView
	var offsetHours = 0

	@SuppressLint("InflateParams")
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		return layoutInflater.inflate(R.layout.fragment_timeshift, null).let { view ->
			val hasRegional = requireArguments().getBoolean("hasRegional")

			(view.findViewById<View>(R.id.timeshift_textview) as TextView).apply {
				val tzName = Calendar.getInstance().timeZone.displayName
				val message = getString(
					if (hasRegional) R.string.timeshift_message_with_reg_channel
					else R.string.timeshift_message
				)
				// The zone name fills the message's format placeholder, so all three spans are
				// located in the formatted text rather than in the raw resource.
				val formatted = String.format(message, tzName)
				val boldSpan = StyleSpan(Typeface.BOLD)
				val tzStart = formatted.indexOf(tzName, ignoreCase = true)
				val timezonesSpan = LinkSpan(this, 3)
				val clickable1 = getString(R.string.timeshift_message_clickable_text_1)
				val start1 = formatted.indexOf(clickable1, ignoreCase = true)
				val timeSpan = TimeLinkSpan(this, this@TimeshiftDialog, 2)
				val clickable2 = getString(R.string.timeshift_message_clickable_text_2)
				val start2 = formatted.indexOf(clickable2, ignoreCase = true)
				text = SpannableString(formatted).apply {
					setSpan(boldSpan, tzStart, tzName.length + tzStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
					setSpan(timezonesSpan, start1, clickable1.length + start1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
					setSpan(timeSpan, start2, clickable2.length + start2, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
				}

				movementMethod = LinkMovementMethod.getInstance()
			}

			with(view) {
				timeshiftTextView = findViewById<View>(R.id.value_textview) as TextView
				findViewById<Button>(R.id.minus_button).setOnClickListener {
					stepOffset(-1)
				}
				findViewById<Button>(R.id.plus_button).setOnClickListener {
					stepOffset(+1)
				}
			}

			// A missing "timeshift" key yields Bundle's default of 0.
			offsetHours = arguments?.getInt("timeshift") ?: 0
			// Step 0 never changes the offset; it only renders the initial value, which is why
			// timeshiftTextView must already be assigned above.
			stepOffset(0)

			AlertDialogBuilder(requireContext())
				.setTitle(R.string.timeshift)
				.setView(view)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, DialogClickListener(5, this@TimeshiftDialog))
				.create()
		}
	}

	fun stepOffset(step: Int) {
		// The offset is clamped at ±12. At 12 a plus tap leaves 12, and at -12 a minus tap leaves
		// -12. A value of -3 displays as "-3 ч.".
		if ((step > 0) && (offsetHours < 12)) offsetHours++
		if ((step < 0) && (offsetHours > -12)) offsetHours--

		timeshiftTextView.text =
			if (offsetHours == 0) "Без смещения"
			else "$offsetHours %s".format("ч.")
	}

	/**
	 * Scoped to the hosting activity, so every fragment of that activity gets the same
	 * MainViewModel instance.
	 */
	val viewModel by activityViewModels<MainViewModel>()
}
