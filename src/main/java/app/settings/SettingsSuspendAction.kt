/*
 * Runs one of several coroutine jobs for SettingsFragment, picked by caseIndex. Even cases 2–10
 * collect one view-model flow and pass each value to a handler, and the odd case just above each
 * wraps it in repeatOnLifecycle. Collection therefore starts when the view lifecycle reaches that
 * state, stops below it and restarts on return. Cases 0 and 1 stand alone, and every other index
 * opens the calendar picker.
 */
package app.settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.zalnotix.tvguide.bookmarks.main.SettingsFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import observers.FlowValueAction
import work.enqueue.CalendarRepository

class SettingsSuspendAction(
    private val caseIndex: Int,
    private val fragment: SettingsFragment,
) {
    suspend fun invoke() {
        when (caseIndex) {
            0 -> {
                // Waits 200 ms before recreating the activity; requireActivity throws if the
                // fragment has detached in the meantime.
                delay(200)
                androidx.core.app.ActivityCompat.recreate(fragment.requireActivity())
            }

            1 -> {
                fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // updateDataEntries runs again each time the view returns to STARTED.
                    fragment.updateDataEntries()
                }
            }

            2 -> {
                // collectLatest cancels a handler still running when a newer value arrives, so
                // only the latest value is fully handled.
                fragment.settingsViewModel.weekdayTexts.collectLatest {
                    FlowValueAction(fragment, 2).invoke(it)
                }
            }

            3 -> {
                fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    SettingsSuspendAction(2, fragment).invoke()
                }
            }

            4 -> {
                fragment.settingsViewModel.enabledState.collectLatest {
                    SettingsValueAction(fragment, 0).invoke(it)
                }
            }

            5 -> {
                fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    SettingsSuspendAction(4, fragment).invoke()
                }
            }

            6 -> {
                fragment.settingsViewModel.recyclerHeight.collectLatest {
                    SettingsValueAction(fragment, 1).invoke(it)
                }
            }

            7 -> {
                fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    SettingsSuspendAction(6, fragment).invoke()
                }
            }

            8 -> {
                fragment.mainViewModel.reminderState.collectLatest {
                    SettingsValueAction(fragment, 2).invoke(it)
                }
            }

            9 -> {
                fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    SettingsSuspendAction(8, fragment).invoke()
                }
            }

            10 -> {
                // Here SettingsValueAction is itself the collector under plain collect, so values
                // are handled one after another without cancellation.
                fragment.settingsViewModel.uiUpdates.collect(
                    SettingsValueAction(
                        4,
                        fragment
                    )
                )
            }

            11 -> {
                // RESUMED, not STARTED, so uiUpdates is collected only while the screen is
                // resumed.
                fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    SettingsSuspendAction(10, fragment).invoke()
                }
            }

            else -> {
                // A detached fragment has no context, so the picker is skipped.
                val ctx = fragment.context ?: return
                val calendars = CalendarRepository.getCalendars(ctx)
                // names stays index-aligned with calendars, so a row chosen in the dialog maps to
                // the entry at that index.
                val names: Array<String> = calendars.map { it.name }.toTypedArray()
                // Currently stored calendar id, -1 when none was chosen yet
                val currentId = runBlocking { PreferenceReader(0, ctx).invoke() as Long }
                val selected = Ref.IntRef().apply {
                    // With the -1L default, no match is found unless a calendar has id -1, so
                    // selected is -1 and no row starts checked.
                    element = calendars.indexOfFirst { it.id == currentId }
                }
                // The dialog is built and shown on the main thread, whatever dispatcher this
                // coroutine was running on.
                withContext(Dispatchers.Main) {
                    CalendarDialogAction(
                        fragment,
                        names,
                        selected,
                        calendars,
                        currentId,
                        ctx
                    ).invoke()
                }
            }
        }
    }
}
