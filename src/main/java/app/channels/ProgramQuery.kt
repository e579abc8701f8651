/*
 * Runs one SQL statement and turns each row into a list-level ProgramEntry. Text arguments are
 * bound first, then a from/to time range. Only summary columns are read, and all detail fields
 * stay null. The statement is closed in a finally block even if binding or stepping throws.
 */
package app.channels

import androidx.sqlite.SQLiteConnection
import app.model.ProgramEntry

class ProgramQuery(private val sql: String, private val args: java.util.ArrayList<String>, private val offset: Int, private val from: Long, private val to: Long) : (SQLiteConnection) -> List<ProgramEntry> {
    override fun invoke(connection: SQLiteConnection): List<ProgramEntry> {
        val s = sql
        val a = args
        val o = offset
        val f = from
        val t = to
        val stmt = connection.prepare(s)
        val r = ArrayList<ProgramEntry>()
        try {
            var i = 1
            // SQLite parameters are 1-based, so the text arguments take indices 1 to args.size.
            for (arg in a) stmt.bindText(i++, arg)
            // the time range follows the text arguments
            val fromIndex = o + 1
            // With offset 3 and three text arguments, from binds to index 4 and to binds to index
            // 5. An offset other than args.size shifts where the range lands.
            stmt.bindLong(fromIndex, f)
            stmt.bindLong(fromIndex + 1, t)
            // The row mapping depends on the query's column order: 0 id, 1 both-id, 2 channel, 3
            // start, 4 stop, 5 timeshift, 6 name, then 11 week and 12 version.
            while (stmt.step()) {
                // Columns 7 and 8 may be null. Columns 9 and 10 hold integers where any nonzero
                // value means true.
                r.add(
                    ProgramEntry(
                        id = stmt.getText(0),
                        name = stmt.getText(6),
                        start = stmt.getLong(3),
                        stop = stmt.getLong(4),
                        channelId = stmt.getText(2),
                        timeshift = stmt.getLong(5).toInt(),
                        channelBothId = stmt.getText(1),
                        week = stmt.getText(11),
                        version = stmt.getLong(12).toInt(),
                        subTitle = if (stmt.isNull(7)) null else stmt.getText(7),
                        category = if (stmt.isNull(8)) null else stmt.getText(8),
                        isLive = stmt.getLong(9).toInt() != 0,
                        isPremier = stmt.getLong(10).toInt() != 0,
                        actors = null, age = null, altActors = null, altDirectors = null, altTitle = null, country = null, desc = null, directors = null, genres = null,
                        images = null, imdbRating = null, imdbURL = null, kpRating = null, kpURL = null, year = null, presenters = null, altPresenters = null
                    )
                )
            }
        } finally {
            // The statement is closed even after an exception, so its native handle is released
            // before the error propagates.
            stmt.close()
        }
        return r
    }
}
