/*
 * Runs one small write, or for kind 7 one lookup, keyed by a string, with an int as the value or
 * as a second key. Kinds 0 to 5 set an int column on the rows of ChannelCD, ReminderCD,
 * ChannelSetCD or TagCD that match the string. Kind 6 writes the int into DataStore preferences
 * under the string as key. Kinds 7 and 8 and every other kind work on WorkManager's SystemIdInfo
 * and workspec tables. Each prepared statement is closed in a finally block, so a failing bind or
 * step still releases it.
 */
package app.channels

import androidx.sqlite.SQLiteConnection
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.work.impl.model.SystemIdInfo
import androidx.room.util.getColumnIndexOrThrow

/**
 * In every kind, value is the string key and `object` is the int; kind chooses the statement.
 */
class UpdateQuery(
    val value: String,
    val `object`: Int,
    val kind: Int,
) : (Any?) -> Any? {
    // Each kind runs a different statement; only kind 7 returns a row.
    override fun invoke(p1: Any?): Any? {
        // p1 must be a SQLiteConnection for every kind except 6, which expects a MutablePreferences. A
        // wrong type throws ClassCastException.
        when (kind) {
            0 -> {
                // Kinds 0 to 5 share one shape: the int is bound to placeholder 1, the string to
                // placeholder 2, and one step() runs the update. A uuid that matches no row
                // changes nothing and raises no error.
                val stmt = (p1 as SQLiteConnection).prepare("update ChannelCD set `timeshift` = ? where uuid = ?")
                try {
                    stmt.bindLong(1, `object`.toLong())
                    stmt.bindText(2, value)
                    stmt.step()
                } finally {
                    stmt.close()
                }
            }
            1 -> {
                val stmt = (p1 as SQLiteConnection).prepare("update ChannelCD set `number` = ? where uuid = ?")
                try {
                    stmt.bindLong(1, `object`.toLong())
                    stmt.bindText(2, value)
                    stmt.step()
                } finally {
                    stmt.close()
                }
            }
            2 -> {
                // This update matches by channelUUID, so it changes every reminder row of that
                // channel.
                val stmt = (p1 as SQLiteConnection).prepare("update ReminderCD set channelNumber = ? where channelUUID = ?")
                try {
                    stmt.bindLong(1, `object`.toLong())
                    stmt.bindText(2, value)
                    stmt.step()
                } finally {
                    stmt.close()
                }
            }
            3 -> {
                val stmt = (p1 as SQLiteConnection).prepare("update ChannelCD set `order` = ? where uuid = ?")
                try {
                    stmt.bindLong(1, `object`.toLong())
                    stmt.bindText(2, value)
                    stmt.step()
                } finally {
                    stmt.close()
                }
            }
            4 -> {
                val stmt = (p1 as SQLiteConnection).prepare("update ChannelSetCD set `order` = ? where uuid = ?")
                try {
                    stmt.bindLong(1, `object`.toLong())
                    stmt.bindText(2, value)
                    stmt.step()
                } finally {
                    stmt.close()
                }
            }
            5 -> {
                val stmt = (p1 as SQLiteConnection).prepare("update TagCD set isActive = ? where uuid = ?")
                try {
                    stmt.bindLong(1, `object`.toLong())
                    stmt.bindText(2, value)
                    stmt.step()
                } finally {
                    stmt.close()
                }
            }
            // Writes the int under an int key named by the string. Only the MutablePreferences
            // passed in is changed; no statement runs.
            6 -> (p1 as MutablePreferences).set(intPreferencesKey(value), `object`)
            7 -> {
                // Here the string is the work spec id and the int is its generation.
                val stmt = (p1 as SQLiteConnection).prepare("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?")
                return try {
                    stmt.bindText(1, value)
                    stmt.bindLong(2, `object`.toLong())
                    // Column indexes are looked up by name, and getColumnIndexOrThrow throws if a
                    // column is missing from the result.
                    val workSpecIdColumn = getColumnIndexOrThrow(stmt, "work_spec_id")
                    val generationColumn = getColumnIndexOrThrow(stmt, "generation")
                    val systemIdColumn = getColumnIndexOrThrow(stmt, "system_id")
                    // Only the first matching row is read; no matching row gives null.
                    if (stmt.step()) {
                        SystemIdInfo(
                            stmt.getText(workSpecIdColumn),
                            stmt.getLong(generationColumn).toInt(),
                            stmt.getLong(systemIdColumn).toInt()
                        )
                    } else {
                        null
                    }
                } finally {
                    stmt.close()
                }
            }
            8 -> {
                // 9223372036854775807 is Long.MAX_VALUE. The row changes only when both the id and
                // the override generation match, so a generation that has moved on leaves the row
                // untouched.
                val stmt = (p1 as SQLiteConnection).prepare("UPDATE workspec SET next_schedule_time_override=9223372036854775807 WHERE (id=? AND next_schedule_time_override_generation=?)")
                try {
                    stmt.bindText(1, value)
                    stmt.bindLong(2, `object`.toLong())
                    stmt.step()
                } finally {
                    stmt.close()
                }
            }
            else -> {
                // This branch runs for every kind not listed above, including negative ones. The
                // int is the stop reason and the string is the workspec id.
                val stmt = (p1 as SQLiteConnection).prepare("UPDATE workspec SET stop_reason=? WHERE id=?")
                try {
                    stmt.bindLong(1, `object`.toLong())
                    stmt.bindText(2, value)
                    stmt.step()
                } finally {
                    stmt.close()
                }
            }
        }
        // Every kind except 7, kind 6 included, ends here and returns Unit.
        return Unit
    }

    /**
     * Takes the int first and passes it to the primary constructor in the other order. For
     * example, UpdateQuery(5, "abc", 1) builds the same query as UpdateQuery("abc", 5, 1), which
     * sets number 5 on the ChannelCD row whose uuid is abc.
     */
    constructor(`object`: Int, value: String, kind: Int) : this(value, `object`, kind)
}
