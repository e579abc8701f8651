package commands

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.common.dataStore
import com.zalnotix.tvguide.TVGuideApplication

/**
 * The reminder delivery settings changed in Settings: [minutes] before a program and the on-time
 * flag [exact] are now in force; [oldMinutes] is the offset before, null when only the flag changed.
 */
class ReminderCommand(val oldMinutes: Int?, val minutes: Int, val exact: Boolean)

/** The guide page ("main_page": 0 Today, 1 All week) chosen in Settings. */
class SetIntervalCommand(val value: Int)

/**
 * Applies a settings command in the app actor; false when [command] is none of them. The values are
 * stored first, so the reminder alarms are set anew from the settings the user just chose; the alarms
 * of an old notify-before time are cancelled before that.
 */
suspend fun applySettingsCommand(application: TVGuideApplication, command: Any): Boolean {
    when (command) {
        is ReminderCommand -> {
            application.dataStore.edit {
                it[stringPreferencesKey("notification_before_minutes")] = command.minutes.toString()
                it[booleanPreferencesKey("is_notification_exact")] = command.exact
            }
            command.oldMinutes?.let { if (it != command.minutes) application.calendarSyncManager.cancelReminderAlarms(application, it) }
            application.calendarSyncManager.rescheduleReminders(application, false)
        }
        is SetIntervalCommand -> application.dataStore.edit { it[stringPreferencesKey("main_page")] = command.value.toString() }
        else -> return false
    }
    return true
}
