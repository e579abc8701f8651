/*
 * Reads and writes the program table and the ProgramVersion rows through the RoomDatabase given at
 * construction. Writes and the version query each hand a block to performBlocking, which supplies
 * a connection. The schedule update and the bulk replace use block objects that receive the DAO
 * itself, while the two deletes build their SQL here with one placeholder per list item.
 * getProgramsByFilter instead returns LiveData that Room re-queries when the program table
 * changes, mapping each row with cursorToProgram.
 */
package app.channels

import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import app.model.ChannelTag
import app.model.ProgramEntry

/**
 * Every write below goes through performBlocking with the same flags, and each
 * operation is wrapped in its own block object.
 */
class ProgramDao(database: RoomDatabase) {
    val __db: RoomDatabase
    /**
     * The two ProgramStatementAdapter fields differ only in the number passed to the constructor,
     * 0 here and 1 below.
     */
    val __upsertionAdapterOfProgramEntry: ProgramStatementAdapter
    val __insertAdapterOfProgramVersion: ProgramStatementAdapter
    /**
     * A separate adapter class, also built with 0.
     */
    val __deletionAdapterOfProgramVersion: ProgramUpdateAdapter

    init {
        this.__db = database
        this.__upsertionAdapterOfProgramEntry = ProgramStatementAdapter(0)
        this.__insertAdapterOfProgramVersion = ProgramStatementAdapter(1)
        this.__deletionAdapterOfProgramVersion = ProgramUpdateAdapter(0)
    }

    fun updateSchedule(channel: ChannelTag) {
        // The flags false then true mean not read-only and inside a transaction, so an exception
        // in the block leaves no partial write.
        performBlocking(this.__db, false, true, ChannelUpdateBlock(this, 1, channel))
    }

    fun deleteStalePrograms(version: Int, week: String, channelBothIds: List<String>) {
        val builder = StringBuilder()
        builder.append("delete from program where channelBothId in (")
        val size = channelBothIds.size
        // one placeholder per channel id
        appendPlaceholders(builder, size)
        // For two ids the text is "delete from program where channelBothId in (?,?) and week = ?
        // and version != ?"; the week and version placeholders follow the ids, at indexes size + 1
        // and size + 2, so rows of that week whose version equals the given one are kept.
        val sql = builder.append(") and week = ").append("?").append(" and version != ").append("?").toString()
        // An empty id list gives "in ()", which SQLite accepts and which matches no row, so
        // nothing is deleted.
        performBlocking(this.__db, false, true, StatementBinder(sql, channelBothIds, size, week, version))
    }

    fun replacePrograms(programs: List<ProgramEntry>) {
        // The whole list is handled by the block object inside one transaction.
        performBlocking(this.__db, false, true, ProgramsReplaceBlock(this, programs, 1))
    }

    /** Deletes the version rows of every week that is not in weeks (the weeks the server lists). */
    fun deleteVersions(weeks: List<String>) {
        // Rows whose week is in the list survive; with an empty list the clause becomes "not in
        // ()", which holds for every row, so all version rows are deleted.
        val builder = StringBuilder("delete from ProgramVersion where week not in (")
        appendPlaceholders(builder, weeks.size)
        val sql = builder.append(")").toString()
        performBlocking(this.__db, false, true) { connection ->
            val statement = connection.prepare(sql)
            try {
                // SQLite bind indexes start at 1, so list item i goes to placeholder i + 1.
                weeks.forEachIndexed { i, week -> statement.bindText(i + 1, week) }
                // One step runs the delete; its boolean result is ignored.
                statement.step()
            } finally {
                // Closed in finally so the statement is released even if binding or step throws.
                statement.close()
            }
        }
    }

    /** The stored version of each week (the rows with bothId "programversion"). */
    @Suppress("UNCHECKED_CAST")
    fun loadProgramVersions(): List<ChannelTag> =
        performBlocking(this.__db, true, false, ChannelQueries(1)) as List<ChannelTag>

    /** The programs of one channel (its channelBothId) by start, updated when program changes. */
    fun getProgramsByFilter(channelBothId: String): LiveData<List<ProgramEntry>> =
        __db.invalidationTracker.createLiveData(arrayOf("program"), false) { connection ->
            val statement = connection.prepare("select * from program where channelBothId = ? order by start")
            // Each time Room reruns this lambda, a fresh statement is prepared and closed; the
            // false passed to createLiveData keeps the query out of a transaction.
            try {
                statement.bindText(1, channelBothId)
                val result = ArrayList<ProgramEntry>()
                // step returns true for each row and false after the last, so rows are mapped in
                // start order and a channel with no programs yields an empty list.
                while (statement.step()) result.add(cursorToProgram(statement))
                result
            } finally {
                // Closed even if mapping a row throws.
                statement.close()
            }
        }

    companion object {
        /**
         * Maps the row the statement is currently on; column indexes are looked up by name on
         * every call, and getColumnIndex gives -1 for a column absent from the result.
         */
        @JvmStatic
        fun cursorToProgram(cursor: SQLiteStatement): ProgramEntry {
            val ivId: Int = getColumnIndex(cursor, "id")
            val ivName: Int = getColumnIndex(cursor, "name")
            val ivStart: Int = getColumnIndex(cursor, "start")
            val ivStop: Int = getColumnIndex(cursor, "stop")
            val ivChannelId: Int = getColumnIndex(cursor, "channelId")
            val ivTimeshift: Int = getColumnIndex(cursor, "timeshift")
            val ivChannelBothId: Int = getColumnIndex(cursor, "channelBothId")
            val ivWeek: Int = getColumnIndex(cursor, "week")
            val ivVersion: Int = getColumnIndex(cursor, "version")
            val ivActors: Int = getColumnIndex(cursor, "actors")
            val ivAge: Int = getColumnIndex(cursor, "age")
            val ivAltActors: Int = getColumnIndex(cursor, "altActors")
            val ivAltDirectors: Int = getColumnIndex(cursor, "altDirectors")
            val ivAltTitle: Int = getColumnIndex(cursor, "altTitle")
            val ivCategory: Int = getColumnIndex(cursor, "category")
            val ivCountry: Int = getColumnIndex(cursor, "country")
            val ivDesc: Int = getColumnIndex(cursor, "desc")
            val ivDirectors: Int = getColumnIndex(cursor, "directors")
            val ivGenres: Int = getColumnIndex(cursor, "genres")
            val ivImages: Int = getColumnIndex(cursor, "images")
            val ivImdbRating: Int = getColumnIndex(cursor, "imdbRating")
            val ivImdbURL: Int = getColumnIndex(cursor, "imdbURL")
            val ivIsLive: Int = getColumnIndex(cursor, "isLive")
            val ivIsPremier: Int = getColumnIndex(cursor, "isPremier")
            val ivKpRating: Int = getColumnIndex(cursor, "kpRating")
            val ivKpURL: Int = getColumnIndex(cursor, "kpURL")
            val ivSubTitle: Int = getColumnIndex(cursor, "subTitle")
            val ivYear: Int = getColumnIndex(cursor, "year")
            val ivPresenters: Int = getColumnIndex(cursor, "presenters")
            val ivAltPresenters: Int = getColumnIndex(cursor, "altPresenters")
            // Absent non-null text columns (id, name, channelId, channelBothId, week) throw
            // IllegalStateException; absent start, stop, timeshift and version become 0; nullable
            // text is null when absent or SQL NULL; isLive and isPremier are false when absent,
            // otherwise true for any nonzero value. timeshift and version are read as Long and cut
            // by toInt, which keeps the low 32 bits, so 4294967297 becomes 1.
            val dest = ProgramEntry(
                if (ivId == -1) {
                    throw IllegalStateException("Missing column 'id' for a NON-NULL value, column not found in result.")
                } else {
                    cursor.getText(ivId)
                },
                if (ivName == -1) {
                    throw IllegalStateException("Missing column 'name' for a NON-NULL value, column not found in result.")
                } else {
                    cursor.getText(ivName)
                },
                if (ivStart == -1) 0L else cursor.getLong(ivStart),
                if (ivStop == -1) 0L else cursor.getLong(ivStop),
                if (ivChannelId == -1) {
                    throw IllegalStateException("Missing column 'channelId' for a NON-NULL value, column not found in result.")
                } else {
                    cursor.getText(ivChannelId)
                },
                if (ivTimeshift == -1) 0 else cursor.getLong(ivTimeshift).toInt(),
                if (ivChannelBothId == -1) {
                    throw IllegalStateException("Missing column 'channelBothId' for a NON-NULL value, column not found in result.")
                } else {
                    cursor.getText(ivChannelBothId)
                },
                if (ivWeek == -1) {
                    throw IllegalStateException("Missing column 'week' for a NON-NULL value, column not found in result.")
                } else {
                    cursor.getText(ivWeek)
                },
                if (ivVersion == -1) 0 else cursor.getLong(ivVersion).toInt(),
                if (ivActors == -1 || cursor.isNull(ivActors)) null else cursor.getText(ivActors),
                if (ivAge == -1 || cursor.isNull(ivAge)) null else cursor.getText(ivAge),
                if (ivAltActors == -1 || cursor.isNull(ivAltActors)) null else cursor.getText(ivAltActors),
                if (ivAltDirectors == -1 || cursor.isNull(ivAltDirectors)) null else cursor.getText(ivAltDirectors),
                if (ivAltTitle == -1 || cursor.isNull(ivAltTitle)) null else cursor.getText(ivAltTitle),
                if (ivCategory == -1 || cursor.isNull(ivCategory)) null else cursor.getText(ivCategory),
                if (ivCountry == -1 || cursor.isNull(ivCountry)) null else cursor.getText(ivCountry),
                if (ivDesc == -1 || cursor.isNull(ivDesc)) null else cursor.getText(ivDesc),
                if (ivDirectors == -1 || cursor.isNull(ivDirectors)) null else cursor.getText(ivDirectors),
                if (ivGenres == -1 || cursor.isNull(ivGenres)) null else cursor.getText(ivGenres),
                if (ivImages == -1 || cursor.isNull(ivImages)) null else cursor.getText(ivImages),
                if (ivImdbRating == -1 || cursor.isNull(ivImdbRating)) null else cursor.getText(ivImdbRating),
                if (ivImdbURL == -1 || cursor.isNull(ivImdbURL)) null else cursor.getText(ivImdbURL),
                !(ivIsLive == -1) && cursor.getLong(ivIsLive).toInt() != 0,
                !(ivIsPremier == -1) && cursor.getLong(ivIsPremier).toInt() != 0,
                if (ivKpRating == -1 || cursor.isNull(ivKpRating)) null else cursor.getText(ivKpRating),
                if (ivKpURL == -1 || cursor.isNull(ivKpURL)) null else cursor.getText(ivKpURL),
                if (ivSubTitle == -1 || cursor.isNull(ivSubTitle)) null else cursor.getText(ivSubTitle),
                if (ivYear == -1 || cursor.isNull(ivYear)) null else cursor.getText(ivYear),
                if (ivPresenters == -1 || cursor.isNull(ivPresenters)) null else cursor.getText(ivPresenters),
                if (ivAltPresenters == -1 || cursor.isNull(ivAltPresenters)) null else cursor.getText(
                    ivAltPresenters
                ),
            )
            return dest
        }
    }
}
