@file:Suppress("UNCHECKED_CAST")

package app.channels

import androidx.lifecycle.LiveData
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteQuery
import app.model.ChannelEntity
import app.model.ChannelSetEntity
import app.model.ChannelTag
import app.model.FilterEntity
import app.model.ProgramEntry
import app.model.Provider
import app.model.ReminderCD
import app.model.TagCD

/*
 * The queries CalendarSyncManager runs on the user-data store (ChannelStore) and the program
 * store (ProgramDao). Each is one blocking call on the store's database: reads with
 * (readOnly = true, inTransaction = false), writes in one transaction (false, true). Where the
 * project has the query body (ReminderQueries, AppDatabaseQuery, ConnectionQuery, ChannelQueries,
 * BatchInsertAction), it is used; the rest bind their values as parameters.
 */

/** Distinct starts of active, not wrong reminders that have not ended by now, ascending. */
fun ChannelStore.executeAtomicForRemindersQuery(now: Long) =
    performBlocking(database, true, false, ReminderQueries(0, now)) as List<Long>

/** Reminders not flagged wrong that have not ended by now, by start. */
fun ChannelStore.executeAtomicForUpcomingRemindersQuery(now: Long) =
    performBlocking(database, true, false, ReminderQueries(2, now)) as List<ReminderCD>

/** Distinct starts of active, not wrong reminders that start after now, ascending. */
fun ChannelStore.executeAtomicForRemindersStartQuery(now: Long) =
    performBlocking(database, true, false, ReminderQueries(5, now)) as List<Long>

/** The earliest stop after now of an active, not wrong reminder, or null. */
fun ChannelStore.executeAtomicForFirstBookmarkStopQuery(now: Long) =
    performBlocking(database, true, false, ReminderQueries(6, now)) as Long?

/** Starts (with repeats) of active, not wrong reminders that have not ended by now. */
fun ChannelStore.executeAtomicForActiveRemindersQuery(now: Long) =
    performBlocking(database, true, false, ReminderQueries(7, now)) as List<Long>

/** The reminder of a program, or null. */
fun ChannelStore.executeAtomicForBookmarkQuery(programId: String) =
    performBlocking(database, true, false, AppDatabaseQuery(programId, 8)) as ReminderCD?

/** The user channel with this uuid, or null. */
fun ChannelStore.executeAtomicForChannelQuery(uuid: String) =
    performBlocking(database, true, false, AppDatabaseQuery(uuid, 10)) as ChannelEntity?

/** The time filter with this id, or null. */
fun ChannelStore.executeAtomicForFilterQuery(id: Int) =
    performBlocking(database, true, false, ConnectionQuery(id, 1)) as FilterEntity?

/** The channel providers, by order. */
fun ChannelStore.executeAtomicForChannelsQuery() =
    performBlocking(database, true, false, ChannelQueries(18)) as List<Provider>

/**
 * The user channels that have a reminder not ended by now, by order (ReminderCD is the only
 * user-data table with times).
 */
fun ChannelStore.executeAtomicForChannelsQuery2(now: Long): List<ChannelEntity> =
    performBlocking(database, true, false) { connection ->
        readChannels(
            connection,
            "select * from ChannelCD where uuid in (select channelUUID from ReminderCD where stop > ?) order by `order`",
            listOf(now)
        )
    }

/** Writes (insert or replace) channel sets and their channels in one transaction. */
fun ChannelStore.executeAtomicUpdateQuery(sets: ArrayList<ChannelSetEntity>, channels: ArrayList<ChannelEntity>) {
    performBlocking(database, false, true) { connection ->
        BatchInsertAction(this, sets as ArrayList<String>, 5).invoke(connection)
        BatchInsertAction(this, channels as ArrayList<String>, 6).invoke(connection)
    }
}

/** Writes (insert or replace) tags. */
fun ChannelStore.executeAtomicUpsertQuery2(tags: ArrayList<TagCD>) {
    performBlocking(database, false, true, BatchInsertAction(this, tags as ArrayList<String>, 1))
}

/** Writes (insert or replace) time filters. */
fun ChannelStore.executeAtomicUpdateQuery2(filters: ArrayList<FilterEntity>) {
    performBlocking(database, false, true, BatchInsertAction(this, filters as ArrayList<String>, 2))
}

/** Saves a changed time filter (insert or replace by id). */
fun ChannelStore.update(filter: FilterEntity) {
    performBlocking(database, false, true, BatchInsertAction(this, arrayListOf(filter) as ArrayList<String>, 2))
}

/** Deletes these reminders (by uuid). */
fun ChannelStore.executeAtomicDeleteRemindersQuery(reminders: ArrayList<ReminderCD>) {
    performBlocking(database, false, true, BatchInsertAction(this, reminders as ArrayList<String>, 4))
}

/** The channels of these channel sets, set by set, each by order. */
fun ChannelStore.executeAtomicForOldChannels(setUuids: List<String>): List<ChannelEntity> =
    performBlocking(database, true, false) { connection ->
        setUuids.flatMap { AppDatabaseQuery(it, 6).invoke(connection) as List<ChannelEntity> }
    }

/** Deletes the user channels with these uuids in one transaction. */
fun ChannelStore.executeAtomicForRemovedChannelsQuery(uuids: List<String>) {
    performBlocking(database, false, true) { connection ->
        uuids.forEach { AppDatabaseQuery(it, 9).invoke(connection) }
    }
}

private fun readChannels(connection: SQLiteConnection, sql: String, args: List<Long>): List<ChannelEntity> {
    val statement = connection.prepare(sql)
    try {
        args.forEachIndexed { i, arg -> statement.bindLong(i + 1, arg) }
        val id = getColumnIndexOrThrow(statement, "id")
        val name = getColumnIndexOrThrow(statement, "name")
        val number = getColumnIndexOrThrow(statement, "number")
        val order = getColumnIndexOrThrow(statement, "order")
        val setUUID = getColumnIndexOrThrow(statement, "setUUID")
        val timeshift = getColumnIndexOrThrow(statement, "timeshift")
        val userName = getColumnIndexOrThrow(statement, "userName")
        val uuid = getColumnIndexOrThrow(statement, "uuid")
        val result = ArrayList<ChannelEntity>()
        while (statement.step()) {
            result.add(
                ChannelEntity(
                    id = statement.getText(id),
                    name = statement.getText(name),
                    number = statement.getLong(number).toInt(),
                    order = statement.getLong(order).toInt(),
                    setUUID = statement.getText(setUUID),
                    timeshift = statement.getLong(timeshift).toInt(),
                    userName = if (statement.isNull(userName)) null else statement.getText(userName),
                    uuid = statement.getText(uuid)
                )
            )
        }
        return result
    } finally {
        statement.close()
    }
}

/** The program with this id, or null. */
fun ProgramDao.getInternalProgramById(id: String) =
    performBlocking(__db, true, false, AppDatabaseQuery(id, 3)) as ProgramEntry?

/** Stores one week of a channel's programs at this version (see ChannelWeekAction). */
fun ProgramDao.insertWeek(channelBothId: String, week: String, version: Int, programs: ArrayList<ProgramEntry>) {
    performBlocking(__db, false, true, ChannelWeekAction(this, channelBothId, week, version, programs))
}

/** The stored versions of this week for these channels. */
fun ProgramDao.executeAtomicForWeeksQuery(week: String, channelBothIds: List<String>): List<ChannelTag> =
    performBlocking(__db, true, false) { connection ->
        val sql = StringBuilder("select * from ProgramVersion where week = ? and bothId in (")
        appendPlaceholders(sql, channelBothIds.size)
        val statement = connection.prepare(sql.append(")").toString())
        try {
            statement.bindText(1, week)
            channelBothIds.forEachIndexed { i, bothId -> statement.bindText(i + 2, bothId) }
            val bothId = getColumnIndexOrThrow(statement, "bothId")
            val weekColumn = getColumnIndexOrThrow(statement, "week")
            val version = getColumnIndexOrThrow(statement, "version")
            val result = ArrayList<ChannelTag>()
            while (statement.step()) {
                result.add(
                    ChannelTag(statement.getText(bothId), statement.getText(weekColumn), statement.getLong(version).toInt())
                )
            }
            result
        } finally {
            statement.close()
        }
    }

/** The first stored week version of a channel, updated whenever ProgramVersion changes. */
fun ProgramDao.observeProgramVersion(bothId: String): LiveData<ChannelTag?> =
    __db.invalidationTracker.createLiveData(arrayOf("ProgramVersion"), false) { connection ->
        (AppDatabaseQuery(bothId, 2).invoke(connection) as List<ChannelTag>).firstOrNull()
    }

/** The programs with these ids. */
fun ProgramDao.executeAtomicForProgramsRangeQuery(ids: List<String>): List<ProgramEntry> =
    readPrograms(StringBuilder("select * from program where id in (").also { appendPlaceholders(it, ids.size) }.append(")").toString(), ids)

/** The programs of these channels that overlap start..stop, by start. */
fun ProgramDao.executeAtomicForDetailProgramsQuery(channelBothIds: List<String>, start: Long, stop: Long): List<ProgramEntry> {
    val sql = StringBuilder("select * from program where channelBothId in (")
    appendPlaceholders(sql, channelBothIds.size)
    sql.append(") and stop > ? and start < ? order by start")
    return readPrograms(sql.toString(), channelBothIds + start + stop)
}

/** The programs a complete SQL statement selects (select * from program ...). */
fun ProgramDao.executeAtomicForDeletedDetailProgramQuery(query: SupportSQLiteQuery): List<ProgramEntry> =
    readPrograms(query.sql, boundArgs(query))

/** The values [query] binds (text and whole numbers, in order), so its placeholders get them. */
private fun boundArgs(query: SupportSQLiteQuery): List<Any> {
    val args = arrayOfNulls<Any>(query.argCount)
    query.bindTo(object : androidx.sqlite.db.SupportSQLiteProgram {
        override fun bindNull(index: Int) = Unit
        override fun bindLong(index: Int, value: Long) { args[index - 1] = value }
        override fun bindDouble(index: Int, value: Double) { args[index - 1] = value.toString() }
        override fun bindString(index: Int, value: String) { args[index - 1] = value }
        override fun bindBlob(index: Int, value: ByteArray) = Unit
        override fun clearBindings() = args.fill(null)
        override fun close() = Unit
    })
    return args.map { it ?: "" }
}

/** Start times of the programs of these channels. */
fun ProgramDao.executeAtomicTimeQuery(channelBothIds: List<String>): List<Long> =
    performBlocking(__db, true, false) { connection ->
        val sql = StringBuilder("select start from program where channelBothId in (")
        appendPlaceholders(sql, channelBothIds.size)
        val statement = connection.prepare(sql.append(")").toString())
        try {
            channelBothIds.forEachIndexed { i, bothId -> statement.bindText(i + 1, bothId) }
            val result = ArrayList<Long>()
            while (statement.step()) result.add(statement.getLong(0))
            result
        } finally {
            statement.close()
        }
    }

private fun ProgramDao.readPrograms(sql: String, args: List<Any>): List<ProgramEntry> =
    performBlocking(__db, true, false) { connection ->
        val statement = connection.prepare(sql)
        try {
            args.forEachIndexed { i, arg ->
                if (arg is Long) statement.bindLong(i + 1, arg) else statement.bindText(i + 1, arg as String)
            }
            val result = ArrayList<ProgramEntry>()
            while (statement.step()) result.add(ProgramDao.cursorToProgram(statement))
            result
        } finally {
            statement.close()
        }
    }
