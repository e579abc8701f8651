package app.tagged

/**
 * A reminder row of the older app version's reminds table: name is its title, channel the
 * channel label ("12. Name"), channelId its channel, timeShift the channel shift in milliseconds,
 * start and stop epoch milliseconds as text, calendarEventId the calendar event it made.
 */
class LegacyReminder(
    val name: String?,
    val start: String?,
    val stop: String?,
    val channelId: String?,
    val channel: String?,
    val timeShift: Int?,
    val calendarEventId: String?,
)
