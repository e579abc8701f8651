/*
 * Runs one prepared program search on a SQLite connection and turns each result row into a
 * ProgramEntry. The stored args are bound first, starting at index 1, then the search text and a
 * timestamp. kind chooses only how many times the text is bound; both branches read the same
 * columns into the same entry fields. The class implements (Any?) -> Any?, taking the connection
 * as its argument and returning the list.
 */
package app.channels

import androidx.sqlite.SQLiteConnection
import app.model.ProgramEntry

/**
 * All six values are fixed at construction. Each invoke prepares the statement anew, so one
 * instance can run several times.
 */
class ProgramListQuery(
    val query: String,
    val args: ArrayList<String>,
    val argCount: Int,
    val text: String,
    val timestamp: Long,
    val kind: Int,
) : (Any?) -> Any? {
    // Kind 0 binds the search text twice, any other kind three times, before the timestamp.
    override fun invoke(p1: Any?): Any? =
        when (kind) {
            0 -> {
                // The argument must be a SQLiteConnection or the cast throws. The statement is
                // closed in finally even if a bind, step or read throws.
                val stmt = (p1 as SQLiteConnection).prepare(query)
                // Placeholders are 1-based, so the args fill 1 to args.size. The text slots start
                // at argCount + 1, which lines up only when argCount equals args.size. For
                // example, two args put the text at 3 and 4 and the timestamp at 5.
                var i = 1
                try {
                    for (element in args) {
                        stmt.bindText(i, element)
                        i++
                    }
                    stmt.bindText(argCount + 1, text)
                    stmt.bindText(argCount + 2, text)
                    stmt.bindLong(argCount + 3, timestamp)
                    val programList = ArrayList<ProgramEntry>()
                    // step() returns false once the rows run out, so no match yields an empty
                    // list, not null.
                    while (stmt.step()) {
                        // Columns map by position. Columns 0, 6, 3, 4, 2, 5, 1, 11 and 12 fill the
                        // first nine fields, with 5 and 12 truncated to Int. Columns 8 and 7
                        // become nullable strings, and 9 and 10 become booleans that are true for
                        // any non-zero value. Every other field is null.
                        programList.add(
                            ProgramEntry(
                                stmt.getText(0),
                                stmt.getText(6),
                                stmt.getLong(3),
                                stmt.getLong(4),
                                stmt.getText(2),
                                stmt.getLong(5).toInt(),
                                stmt.getText(1),
                                stmt.getText(11),
                                stmt.getLong(12).toInt(),
                                null,
                                null,
                                null,
                                null,
                                null,
                                if (stmt.isNull(8)) null else stmt.getText(8),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                stmt.getLong(9).toInt() != 0,
                                stmt.getLong(10).toInt() != 0,
                                null,
                                null,
                                if (stmt.isNull(7)) null else stmt.getText(7),
                                null,
                                null,
                                null
                            )
                        )
                    }
                    programList
                } finally {
                    stmt.close()
                }
            }
            else -> {
                // Preparation and cleanup are the same as for kind 0, with one more text slot. For
                // example, two args put the text at 3, 4 and 5 and the timestamp at 6.
                val stmt = (p1 as SQLiteConnection).prepare(query)
                var i = 1
                try {
                    for (element in args) {
                        stmt.bindText(i, element)
                        i++
                    }
                    stmt.bindText(argCount + 1, text)
                    stmt.bindText(argCount + 2, text)
                    stmt.bindText(argCount + 3, text)
                    stmt.bindLong(argCount + 4, timestamp)
                    val programList = ArrayList<ProgramEntry>()
                    // Rows are read into the same fields as in kind 0, so the two branches differ
                    // only in binding.
                    while (stmt.step()) {
                        programList.add(
                            ProgramEntry(
                                stmt.getText(0),
                                stmt.getText(6),
                                stmt.getLong(3),
                                stmt.getLong(4),
                                stmt.getText(2),
                                stmt.getLong(5).toInt(),
                                stmt.getText(1),
                                stmt.getText(11),
                                stmt.getLong(12).toInt(),
                                null,
                                null,
                                null,
                                null,
                                null,
                                if (stmt.isNull(8)) null else stmt.getText(8),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                stmt.getLong(9).toInt() != 0,
                                stmt.getLong(10).toInt() != 0,
                                null,
                                null,
                                if (stmt.isNull(7)) null else stmt.getText(7),
                                null,
                                null,
                                null
                            )
                        )
                    }
                    programList
                } finally {
                    stmt.close()
                }
            }
        }
}
