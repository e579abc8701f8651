/*
 * Adapts one callback type to two LiveData sources, chosen by the constructor index. Index 0 reads
 * the value as a FetchStatus and sets the fragment's message. Any other index reads a FileDates
 * and fills both date labels. It writes straight into the fragment's views, so it must be observed
 * only while they exist.
 */
package app.ui

import obvirel.TVGuide.R
import java.text.SimpleDateFormat
import java.util.Locale

class DriveImportObserver(
    private val target: DriveImportFragment,
    private val arity: Int,
) : Function1<Any?, Unit> {

    override fun invoke(arg: Any?) {
        when (arity) {
            0 -> {
                // A null status, or any status not listed below, clears the message.
                val status = arg as FetchStatus?
                when (status) {
                    FetchStatus.IN_PROGRESS -> target.message.setText(R.string.please_wait)
                    FetchStatus.NOT_FOUND_V4 -> target.message.setText(R.string.import_not_found_v4)
                    FetchStatus.NOT_FOUND -> target.message.setText(R.string.import_not_found)
                    FetchStatus.ERROR_AUTH -> {
                        // Resetting the state to NONE first makes the next delivery fall into the
                        // else branch. The error is then handled once: sign out, then show the
                        // signed-out layout.
                        target.backupViewModel.mutableState.value = FetchStatus.NONE
                        target.googleClient.signOut()
                        target.updateAccount(null)
                    }
                    else -> target.message.setText("")
                }
            }

            else -> {
                // Unlike the status branch, this cast does not accept null.
                val dates = arg as FileDates
                // The format shows day, short month name, year and 24-hour time in parentheses,
                // with month names in the device locale.
                val format = SimpleDateFormat(
                    "dd MMM yyyy (HH:mm)",
                    Locale.getDefault()
                )
                val newDate = dates.newDate
                // A missing date empties its label rather than leaving an earlier value.
                if (newDate != null) {
                    target.fileDate.setText(target.getString(R.string.export_last_date, format.format(newDate)))
                } else {
                    target.fileDate.setText("")
                }
                val legacyLastDate = dates.legacyDate
                if (legacyLastDate != null) {
                    target.legacyFileDate
                        .setText(target.getString(R.string.export_last_date, format.format(legacyLastDate)))
                } else {
                    target.legacyFileDate.setText("")
                }
            }
        }
    }
}
