/*
 * Builds a dialog that explains how times are shown. The message is formatted with the device's
 * time zone name, which is set in bold, and two phrases in it become TimeLinkSpans. Kind 0 opens
 * the system date settings and kind 1 opens the time help page, and each then dismisses this
 * dialog.
 */
package app.ui

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.dialog.AlertDialogBuilder
import obvirel.TVGuide.R
import java.util.Calendar

class TimeExplainDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = layoutInflater.inflate(R.layout.fragment_time_explain_dialog, null)
        val text = dialogView.findViewById<TextView>(R.id.dialog_textview)
        val zoneName = Calendar.getInstance().timeZone.displayName
        val message = getString(R.string.time_dialog_message).format(zoneName)
        val boldSpan = StyleSpan(Typeface.BOLD)
        // All three spans sit at the first case-insensitive match of their text in the message.
        // For example, a 20-character zone name found at index 10 is bolded from 10 to 30.
        val zoneNameIndex = message.indexOf(zoneName, ignoreCase = true)
        val link = TimeLinkSpan(text, this, 0)
        val stringActions = getString(R.string.time_dialog_message_clickable_1)
        val linkActionsIndex = message.indexOf(stringActions, ignoreCase = true)
        val link2 = TimeLinkSpan(text, this, 1)
        val stringHow = getString(R.string.time_dialog_message_clickable_2)
        val linkHowIndex = message.indexOf(stringHow, ignoreCase = true)
        val ss = SpannableString(message)
        ss.apply {
            setSpan(
                boldSpan,
                zoneNameIndex,
                zoneNameIndex + zoneName.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            setSpan(
                link,
                linkActionsIndex,
                linkActionsIndex + stringActions.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            setSpan(
                link2,
                linkHowIndex,
                linkHowIndex + stringHow.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        text.apply {
            setText(ss)
            // Without LinkMovementMethod, taps on the two phrases would not reach their spans.
            movementMethod = LinkMovementMethod.getInstance()
        }
        return AlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.time_category)
            setView(dialogView)
            setCloseButton(R.string.close)
        }.create()
    }
}
