package app.ui

import androidx.fragment.app.DialogFragment

/**
 * Google sign-in and restore from the Drive backup, opened from the welcome screen. It reports
 * back through the fragment result [GMAIL_RESULT] with [RESTORE_STATUS] = whether settings were
 * restored. Its sign-in body comes with the Drive backup (not built yet).
 */
class AuthenticationDialogFragment : DialogFragment() {
    companion object {
        const val GMAIL_RESULT = "gmail_result"
        const val RESTORE_STATUS = "restore_status"
    }
}
