/*
 * Wraps a downstream collector and maps each preferences snapshot to a summary chosen by mode
 * before passing it on. Mode 0 yields the widget theme string. Mode 1 yields a PermissionState for
 * reminders, which may reset the reminder type in the data store. Any other mode yields a
 * comma-joined text of the now-limit and update-time labels.
 */
package app.ui

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.stringPreferencesKey as stringKey
import app.common.dataStore
import androidx.datastore.preferences.core.Preferences as CacheSnapshot
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.edit
import app.settings.CalendarEntry
import app.settings.PermissionState
import kotlinx.coroutines.flow.FlowCollector as Collector
import obvirel.TVGuide.R
import work.enqueue.calendars

/**
 * Класс, трансформирующий [Flow] с [CacheSnapshot] в [Flow] нужного типа.
 * @param app источник строк, разрешений и списка календарей
 * @param mode режим: 0, 1 или любое другое значение.
 */
class WidgetSummaryFlow(
    private val collector: Collector<Any?>,
    private val app: Application,
    private val mode: Int
) : Collector<Any?> {

    override suspend fun emit(value: Any?) {
        // Every emitted value must be a Preferences snapshot; the cast throws otherwise.
        value as CacheSnapshot
        val output = when (mode) {
            0 -> value[stringKey("widget_theme")] ?: app.getString(R.string.widget_theme_default)
            1 -> {
                // A missing reminders_type counts as "0" and gives SELF without any permission
                // check.
                if ((value[stringKey("reminders_type")] ?: "0") == "0")
                    PermissionState.SELF
                else {
                    val hasPermission = ContextCompat.checkSelfPermission(app, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                    if (hasPermission) {
                        val calendarId = value[longPreferencesKey("calendar_id_event")]
                        // The stored id must still be among app.calendars, so a calendar that is
                        // no longer listed gives CALENDAR_NOT_SELECTED.
                        val hasSelectedCalendar = calendarId != null && calendarId in app.calendars.map(CalendarEntry::id)
                        if (hasSelectedCalendar) PermissionState.NOT_SELF else PermissionState.CALENDAR_NOT_SELECTED
                    } else {
                        // Without calendar permission, the type is written back as "0" before
                        // CALENDAR_DENIED is reported; edit suspends until the write completes.
                        app.dataStore.edit {
                            it[stringKey("reminders_type")] = "0"
                        }
                        PermissionState.CALENDAR_DENIED
                    }
                }
            }
            else -> {
                val nowLimit = value[stringKey("now_progs_limit")] ?: "4"
                val nowEntries = app.resources.getStringArray(R.array.now_entry_values)
                val nowLimitIndex = nowEntries.indexOf(nowLimit)
                // Values and entries are parallel arrays: if "4" sits at index 2 of
                // now_entry_values, entry 2 of now_entries is used, and an unknown value gives an
                // empty label.
                val nowLimitEntry = if (nowLimitIndex != -1) app.resources.getStringArray(R.array.now_entries)[nowLimitIndex] else ""
                val updateTime = value[stringKey("tddndhr")] ?: "5"
                val updateTimeEntry =
                    when (updateTime) {
                        "0" -> "до 00 часов"
                        "1" -> "до 01 часа"
                        "2" -> "до 02 часов"
                        "3" -> "до 03 часов"
                        "4" -> "до 04 часов"
                        "5" -> "до 05 часов"
                        else -> ""
                    }
                // Blank labels are dropped, so the result is empty when both are unknown and has
                // no stray comma when only one is known.
                listOf(nowLimitEntry, updateTimeEntry).filter(String::isNotBlank).joinToString(", ")
            }
        }
        collector.emit(output)
    }
}
