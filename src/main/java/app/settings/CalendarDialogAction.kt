/*
 * Builds and shows a single-choice calendar picker whose checked row comes from selectedIndex, and
 * hands the OK press to CalendarSelectListener. The row listener and the OK listener get the same
 * Ref.IntRef, so OK acts on whatever index that ref holds when it is pressed.
 */
package app.settings

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnotix.tvguide.bookmarks.main.SettingsFragment
import app.filter.DialogClickListener
import kotlin.jvm.internal.Ref
import obvirel.TVGuide.R

class CalendarDialogAction(
    private val fragment: SettingsFragment,
    private val calendarNames: Array<String>,
    private val selectedIndex: Ref.IntRef,
    private val calendars: ArrayList<CalendarEntry>,
    private val currentId: Long,
    private val context: Context,
) {
    fun invoke() {
        MaterialAlertDialogBuilder(fragment.requireContext()).apply {
            // An element of -1 shows the list with no row checked.
            setSingleChoiceItems(
                calendarNames,
                selectedIndex.element,
                DialogClickListener(7, selectedIndex),
            )
            setTitle(R.string.select_calendar)
            setPositiveButton(
                R.string.ok,
                CalendarSelectListener(calendars, selectedIndex, currentId, fragment, context),
            )
            // A null listener makes Cancel only dismiss the dialog, leaving the stored calendar as
            // it was.
            setNegativeButton(R.string.cancel, null)
        }.create().show()
    }
}
