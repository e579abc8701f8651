/*
 * Finds the ids of premiere programs for the given channels with one parameterised query in a
 * blocking read; empty input and empty result both give null.
 */
package app.repository

import androidx.room.util.performBlocking
import app.channels.CalendarSyncManager

/** Ids of the premiere programs (isPremier) of these channels, or null when there are none. */
fun CalendarSyncManager.loadPremiereIds(channelBothIds: List<String>): ArrayList<String>? {
    // Returning early avoids SQL with an empty "in ()" list.
    if (channelBothIds.isEmpty()) return null
    val sql = "select id from Program where isPremier = 1 and channelBothId in (" +
            channelBothIds.joinToString(",") { "?" } + ")"
    val ids = performBlocking(programsDao.__db, true, false) { connection ->
        val statement = connection.prepare(sql)
        try {
            // Bind indexes start at 1, so id i fills placeholder i + 1.
            channelBothIds.forEachIndexed { i, id -> statement.bindText(i + 1, id) }
            val result = ArrayList<String>()
            while (statement.step()) result.add(statement.getText(0))
            result
        } finally {
            statement.close()
        }
    }
    return ids.ifEmpty { null }
}
