/*
 * Clickable span for the time explanation dialog: kind 0 opens the system date settings and every
 * other kind opens the time help page. Each click then dismisses the dialog, even when the text
 * view has no context.
 */
package app.ui

import android.content.Intent
import android.provider.Settings
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.permission.AppUtils

class TimeLinkSpan(
    val textView: TextView,
    val fragment: DialogFragment,
    val kind: Int
) :
    ClickableSpan() {
    override fun onClick(widget: View) {
        when (kind) {
            // Kinds 0 and 1 cast the fragment to TimeExplainDialogFragment, so they must only be
            // given that dialog. The other kinds dismiss any DialogFragment.
            0 -> {
                val context = textView.context
                if (context != null) {
                    AppUtils.startActivitySafely(context, Intent(Settings.ACTION_DATE_SETTINGS))
                }
                (fragment as TimeExplainDialogFragment).dismiss()
            }

            1 -> {
                val context = textView.context
                if (context != null) {
                    AppUtils.openUrl(context, "https://guide-app.example/tvguide/time")
                }
                (fragment as TimeExplainDialogFragment).dismiss()
            }

            else -> {
                val context = textView.context
                if (context != null) {
                    AppUtils.openUrl(context, "https://guide-app.example/tvguide/time")
                }
                fragment.dismiss()
            }
        }
    }
}
