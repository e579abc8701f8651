package app.settings

import com.zalnotix.tvguide.bookmarks.main.SettingsFragment
import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies one value of the settings flows to the root list: [kind] 0 the Today entry's summary, 1
 * the archive entry's summary, 2 the notification warnings from a PermissionState (these three are
 * SettingsUpdateLambda's jobs), 4 the calendar entries from the calendar PermissionState.
 */
class SettingsValueAction(private val fragment: SettingsFragment, private val kind: Int) : FlowCollector<Any?> {
    /** The collector form, kind first. */
    constructor(kind: Int, fragment: SettingsFragment) : this(fragment, kind)

    override suspend fun emit(value: Any?) = invoke(value)

    fun invoke(value: Any?) {
        if (kind != 4) {
            SettingsUpdateLambda(fragment, null, kind).invoke(value, null)
            return
        }
        // SELF: own notifications (sound entry); NOT_SELF: a calendar is in use (calendar entry);
        // CALENDAR_DENIED / CALENDAR_NOT_SELECTED: the error or the warning. Others change nothing.
        val state = value as PermissionState
        if (state.ordinal !in listOf(0, 1, 4, 5)) return
        fragment.remindersSoundButton?.isVisible = state.ordinal == 0
        fragment.calendarsButton?.isVisible = state.ordinal == 1
        fragment.errorAllowCalendar?.isVisible = state.ordinal == 4
        fragment.warningCalendarsButton?.isVisible = state.ordinal == 5
    }
}
