/*
 * Handles two observed values for GoogleDriveBackup, chosen by kind. Kind 0 maps a FetchStatus to
 * the status message, and any other kind writes the last dates of the new and the legacy backup
 * file.
 */
package app.ui

import com.zalnotix.tvguide.views.settings.GoogleDriveBackup
import java.text.SimpleDateFormat
import java.util.Locale
import obvirel.TVGuide.R

// Observer callbacks of GoogleDriveBackup: kind 0 handles the fetch status, any other kind shows the backup file dates.
class DriveBackupCallbacks(
    private val backup: GoogleDriveBackup,
    private val kind: Int
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // A null status reaches the else branch and clears the message, as NONE and any
                // unlisted status do.
                when (value as FetchStatus?) {
                    FetchStatus.IN_PROGRESS -> backup.message.setText(R.string.please_wait)
                    FetchStatus.NOT_FOUND_V4 -> backup.message.setText(R.string.import_not_found_v4)
                    FetchStatus.NOT_FOUND -> backup.message.setText(R.string.import_not_found)
                    // An auth failure resets the state to NONE first, then signs out and clears
                    // the shown account, so the user must sign in again.
                    FetchStatus.ERROR_AUTH -> {
                        backup.viewModel.mutableState.value = FetchStatus.NONE
                        backup.googleClient.signOut()
                        backup.updateAccount(null)
                    }
                    else -> backup.message.text = ""
                }
                return Unit
            }
            else -> {
                val dates = value as FileDates
                // Built on each call with the device locale: day, short month name and year, then
                // the 24-hour time in parentheses.
                val sdf = SimpleDateFormat("dd MMM yyyy (HH:mm)", Locale.getDefault())
                // A missing date blanks its field rather than leaving an older value shown.
                dates.newDate?.let { d ->
                    backup.fileDate.text = backup.getString(R.string.export_last_date, sdf.format(d))
                } ?: run { backup.fileDate.text = "" }
                dates.legacyDate?.let { d ->
                    backup.legacyFileDate.text = backup.getString(R.string.export_last_date, sdf.format(d))
                } ?: run { backup.legacyFileDate.text = "" }
                return Unit
            }
        }
    }
}
