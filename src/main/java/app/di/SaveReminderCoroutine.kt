/*
 * Saves a reminder's settings to the app's preferences DataStore by passing every field to a
 * ReminderSettingsWriter and running it as the edit transform.
 */
package app.di

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import app.permission.AppUtils
import com.zalnotix.tvguide.TVGuideApplication

suspend fun saveReminderCoroutine(
    context: TVGuideApplication,
    title: String,
    startHour: Int,
    isAllDay: Boolean,
    startMinute: Int,
    eventId: Int,
    isActive: Boolean,
    isRecurring: Boolean,
    calendarId: String?,
    showTimezone: Int,
    repeatType: Int,
    repeatDays: Int,
    repeatInterval: Int,
    endHour: Int,
    endMinute: Int,
): Any? {
    val store = AppUtils.getDataStore(context)
    // Arguments are positional, so their order must match the ReminderSettingsWriter constructor
    // exactly.
    val lambda = ReminderSettingsWriter(
        title,
        startHour,
        isAllDay,
        startMinute,
        eventId,
        isActive,
        isRecurring,
        calendarId,
        showTimezone,
        repeatType,
        repeatDays,
        repeatInterval,
        endHour,
        endMinute,
        null,
    )
    // The cast throws ClassCastException unless the writer implements the suspend transform type;
    // edit suspends until the change is written.
    return store.edit(lambda as suspend (MutablePreferences) -> Unit)
}
