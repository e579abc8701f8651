/*
 * Applies the calendar picked in the dialog by looking up the entry at the shared index. Only when
 * its id differs from the stored one does it run DelayedRestart with the new id and then post a
 * CalendarChangedEvent.
 */
package app.settings

import app.di.DelayedRestart
import android.content.Context
import android.content.DialogInterface
import com.zalnotix.tvguide.bookmarks.main.SettingsFragment
import events.CalendarChangedEvent
import kotlin.jvm.internal.Ref

class CalendarSelectListener(
    private val calendars: ArrayList<CalendarEntry>,
    private val selected: Ref.IntRef,
    private val currentId: Long,
    private val fragment: SettingsFragment,
    private val context: Context,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // getOrNull turns an index of -1 (no row chosen) or one outside the list into a no-op.
        calendars.getOrNull(selected.element)?.apply {
            if (id != currentId) {
                // runBlocking holds the click thread until DelayedRestart finishes, so the event
                // below is sent only after it.
                kotlinx.coroutines.runBlocking { DelayedRestart(context, id).run() }
                fragment.mainViewModel.events.trySend(CalendarChangedEvent())
            }
        }
    }
}
