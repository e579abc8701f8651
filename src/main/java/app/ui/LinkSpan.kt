/*
 * Clickable span whose kind picks the action on tap: 0 opens the time help page, 1 and 2 open the
 * backup help page, and any other kind opens the system date settings. Each branch reads the
 * context from the text view and does nothing when it is null.
 */
package app.ui

import android.content.Intent
import android.provider.Settings
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.permission.AppUtils

class LinkSpan(
    val textView: TextView,
    val kind: Int
) : ClickableSpan() {
    override fun onClick(widget: View) {
        when (kind) {
            0 -> {
                val context = textView.context ?: return
                AppUtils.openUrl(context, "https://guide-app.example/tvguide/time")
            }

            1 -> {
                val context = textView.context ?: return
                AppUtils.openUrl(context, "https://guide-app.example/tvguide/backup")
            }

            2 -> {
                val context = textView.context ?: return
                AppUtils.openUrl(context, "https://guide-app.example/tvguide/backup")
            }

            else -> {
                val context = textView.context ?: return
                AppUtils.startActivitySafely(context, Intent(Settings.ACTION_DATE_SETTINGS))
            }
        }
    }
}
