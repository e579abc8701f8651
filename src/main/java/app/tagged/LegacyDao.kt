/*
 * Turns each row of the reminds table into a LegacyReminder by running one prepared SELECT inside
 * Room's performBlocking and stepping it to the end. Column positions are looked up once by name
 * and then read for each row. A SQL NULL in any column becomes a null field.
 */
package app.tagged

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking

/** Reads the reminders the older app version kept in reminds.db. */
class LegacyDao(private val database: RoomDatabase) {

    /** Every stored reminder, in row order. */
    fun loadTags(): List<LegacyReminder> = performBlocking(database, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM reminds")
        try {
            // A missing column throws here, before any row is read, so the whole load fails
            // instead of returning reminders with gaps.
            val title = getColumnIndexOrThrow(statement, "title")
            val start = getColumnIndexOrThrow(statement, "start")
            val stop = getColumnIndexOrThrow(statement, "stop")
            val channel = getColumnIndexOrThrow(statement, "channel")
            val displayName = getColumnIndexOrThrow(statement, "channel_display_name")
            val timeshift = getColumnIndexOrThrow(statement, "channel_timeshift")
            val uri = getColumnIndexOrThrow(statement, "uri_string")
            val result = ArrayList<LegacyReminder>()
            while (statement.step()) {
                // Arguments follow LegacyReminder's order: channel goes to channelId,
                // channel_display_name to channel and uri_string to calendarEventId. timeshift is
                // read as a long and narrowed with toInt.
                result.add(
                    LegacyReminder(
                        if (statement.isNull(title)) null else statement.getText(title),
                        if (statement.isNull(start)) null else statement.getText(start),
                        if (statement.isNull(stop)) null else statement.getText(stop),
                        if (statement.isNull(channel)) null else statement.getText(channel),
                        if (statement.isNull(displayName)) null else statement.getText(displayName),
                        if (statement.isNull(timeshift)) null else statement.getLong(timeshift).toInt(),
                        if (statement.isNull(uri)) null else statement.getText(uri),
                    )
                )
            }
            result
        } finally {
            // The statement is closed whether stepping finishes or a column lookup throws.
            statement.close()
        }
    }
}
