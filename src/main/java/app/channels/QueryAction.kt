/*
 * Runs caller-supplied SQL with text arguments on a given connection and, depending on mode,
 * either discards the result or maps each row to an entity. Mode 0 executes one step and returns
 * Unit. Mode 1 builds a list of ChannelEntity, and any other mode builds a list of
 * ChannelDetailEntry. Every branch closes its statement in a finally block, even when binding or
 * reading throws.
 */
package app.channels

import androidx.sqlite.SQLiteConnection
import app.model.ChannelDetailEntry
import app.model.ChannelEntity
import androidx.room.util.getColumnIndexOrThrow

internal class QueryAction(private val mode: Int, private val sql: String, private val args: ArrayList<String>) : Function1<SQLiteConnection, Any> {
    override fun invoke(conn: SQLiteConnection): Any {
        when (mode) {
            0 -> {
                val statement = conn.prepare(sql)
                try {
                    // Arguments bind to placeholders in list order starting at 1, so args [a, b]
                    // fill the first and second placeholders; all of them are bound as text.
                    var pos = 1
                    for (arg in args) {
                        statement.bindText(pos, arg)
                        pos++
                    }
                    // A single step suits statements with no rows to read, such as updates or
                    // deletes; any rows the SQL returns are ignored.
                    statement.step()
                } finally {
                    statement.close()
                }
            }

            1 -> {
                val statement = conn.prepare(sql)
                val list = ArrayList<ChannelEntity>()
                try {
                    var pos = 1
                    for (arg in args) {
                        statement.bindText(pos, arg)
                        pos++
                    }
                    // Columns are resolved by name once, before the loop. getColumnIndexOrThrow
                    // fails if the SQL does not select a column with each of these names.
                    val idIndex = getColumnIndexOrThrow(statement, "id")
                    val nameIndex = getColumnIndexOrThrow(statement, "name")
                    val numIndex = getColumnIndexOrThrow(statement, "number")
                    val orderIndex = getColumnIndexOrThrow(statement, "order")
                    val uuidIndex = getColumnIndexOrThrow(statement, "setUUID")
                    val shiftIndex = getColumnIndexOrThrow(statement, "timeshift")
                    val userNameIndex = getColumnIndexOrThrow(statement, "userName")
                    val uuidField = getColumnIndexOrThrow(statement, "uuid")

                    // With no matching rows the loop never runs, and an empty list is returned.
                    while (statement.step()) {
                        val id = statement.getText(idIndex)
                        val name = statement.getText(nameIndex)
                        // Integer columns are read as Long and narrowed to Int.
                        val number = statement.getLong(numIndex).toInt()
                        val order = statement.getLong(orderIndex).toInt()
                        val setUUID = statement.getText(uuidIndex)
                        val timeshift = statement.getLong(shiftIndex).toInt()
                        // userName is the only nullable column in this mapping.
                        val userName = if (statement.isNull(userNameIndex)) null else statement.getText(userNameIndex)
                        val uuid = statement.getText(uuidField)
                        list.add(ChannelEntity(id, name, number, order, setUUID, timeshift, userName, uuid))
                    }
                } finally {
                    statement.close()
                }
                return list
            }

            else -> {
                val statement = conn.prepare(sql)
                val list = ArrayList<ChannelDetailEntry>()
                try {
                    var pos = 1
                    for (arg in args) {
                        statement.bindText(pos, arg)
                        pos++
                    }
                    // The same name lookup as mode 1, applied to the nine columns that
                    // ChannelDetailEntry needs.
                    val idIndex = getColumnIndexOrThrow(statement, "id")
                    val nameIndex = getColumnIndexOrThrow(statement, "name")
                    val versionIndex = getColumnIndexOrThrow(statement, "version")
                    val isNewIndex = getColumnIndexOrThrow(statement, "isNew")
                    val altNamesIndex = getColumnIndexOrThrow(statement, "altNames")
                    val origIdIndex = getColumnIndexOrThrow(statement, "origId")
                    val priorityIndex = getColumnIndexOrThrow(statement, "priority")
                    val providersIndex = getColumnIndexOrThrow(statement, "providers")
                    val timezonesIndex = getColumnIndexOrThrow(statement, "timezones")

                    while (statement.step()) {
                        val id = statement.getText(idIndex)
                        val name = statement.getText(nameIndex)
                        val version = statement.getText(versionIndex)
                        // isNew is stored as an integer: any nonzero value maps to true, and zero
                        // maps to false.
                        val isNew = statement.getLong(isNewIndex).toInt() != 0
                        val altNames = if (statement.isNull(altNamesIndex)) null else statement.getText(altNamesIndex)
                        val origId = if (statement.isNull(origIdIndex)) null else statement.getText(origIdIndex)
                        // Nullable columns become null instead of a default value, so a NULL
                        // priority stays null rather than 0.
                        val priority = if (statement.isNull(priorityIndex)) null else statement.getLong(priorityIndex).toInt()
                        val providers = if (statement.isNull(providersIndex)) null else statement.getText(providersIndex)
                        val timezones = if (statement.isNull(timezonesIndex)) null else statement.getText(timezonesIndex)
                        list.add(ChannelDetailEntry(id, name, version, isNew, altNames, origId, priority, providers, timezones))
                    }
                } finally {
                    statement.close()
                }
                return list
            }
        }
        // Only mode 0 reaches this return; the other modes return their lists above.
        return Unit
    }
}
