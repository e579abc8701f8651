package app.settings

/** A calendar of the device's calendar provider that reminders can be written to. */
data class CalendarEntry(val id: Long, val name: String)
