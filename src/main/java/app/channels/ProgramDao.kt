package app.channels

import androidx.sqlite.SQLiteStatement
import app.model.ChannelTag
import app.model.ProgramEntry
import app.database.Database2
import app.shared.SharedUtils
import app.sql.SqlUtils
import com.google.android.gms.internal.auth.f_2

/**
 * Every write below goes through SharedUtils.performBlocking with the same flags, and each
 * operation is wrapped in its own block object.
 */
class ProgramDao(database: Database2) {
    val __db: Database2
    val __upsertionAdapterOfProgramEntry: ProgramStatementAdapter
    val __deletionAdapterOfProgramEntry: ProgramStatementAdapter
    val __updateAdapterOfProgramEntry: ProgramUpdateAdapter

    init {
        this.__db = database
        this.__upsertionAdapterOfProgramEntry = ProgramStatementAdapter(0)
        this.__deletionAdapterOfProgramEntry = ProgramStatementAdapter(1)
        this.__updateAdapterOfProgramEntry = ProgramUpdateAdapter(0)
    }

    fun updateSchedule(channel: ChannelTag) {
        SharedUtils.performBlocking(this.__db, false, true, ChannelUpdateBlock(this, 1, channel))
    }

    /**
     * Removes the given channels' rows for one week whose version differs from the one passed in,
     * so rows already at that version stay.
     */
    fun deleteStalePrograms(version: Int, week: String, channelBothIds: List<String>) {
        val builder = StringBuilder()
        builder.append("delete from program where channelBothId in (")
        val size = channelBothIds.size
        // one placeholder per channel id
        SqlUtils.appendPlaceholders(size, builder)
        // Bind order is the channel ids, then week, then version; the delete block must bind in
        // that order. Three ids give five parameters.
        val sql = builder.append(") and week = ").append("?").append(" and version != ").append("?").toString()
        SharedUtils.performBlocking(this.__db, false, true, StaleProgramsDeleteBlock(sql, channelBothIds, size, week, version))
    }

    fun replacePrograms(programs: List<ProgramEntry>) {
        SharedUtils.performBlocking(this.__db, false, true, ProgramsReplaceBlock(this, programs, 1))
    }

    companion object {
        @JvmStatic
        fun cursorToProgram(cursor: SQLiteStatement): ProgramEntry {
            val ivId: Int = f_2.k(cursor, "id")
            val ivName: Int = f_2.k(cursor, "name")
            val ivStart: Int = f_2.k(cursor, "start")
            val ivStop: Int = f_2.k(cursor, "stop")
            val ivChannelId: Int = f_2.k(cursor, "channelId")
            val ivTimeshift: Int = f_2.k(cursor, "timeshift")
            val ivChannelBothId: Int = f_2.k(cursor, "channelBothId")
            val ivWeek: Int = f_2.k(cursor, "week")
            val ivVersion: Int = f_2.k(cursor, "version")
            val ivActors: Int = f_2.k(cursor, "actors")
            val ivAge: Int = f_2.k(cursor, "age")
            val ivAltActors: Int = f_2.k(cursor, "altActors")
            val ivAltDirectors: Int = f_2.k(cursor, "altDirectors")
            val ivAltTitle: Int = f_2.k(cursor, "altTitle")
            val ivCategory: Int = f_2.k(cursor, "category")
            val ivCountry: Int = f_2.k(cursor, "country")
            val ivDesc: Int = f_2.k(cursor, "desc")
            val ivDirectors: Int = f_2.k(cursor, "directors")
            val ivGenres: Int = f_2.k(cursor, "genres")
            val ivImages: Int = f_2.k(cursor, "images")
            val ivImdbRating: Int = f_2.k(cursor, "imdbRating")
            val ivImdbURL: Int = f_2.k(cursor, "imdbURL")
            val ivIsLive: Int = f_2.k(cursor, "isLive")
            val ivIsPremier: Int = f_2.k(cursor, "isPremier")
            val ivKpRating: Int = f_2.k(cursor, "kpRating")
            val ivKpURL: Int = f_2.k(cursor, "kpURL")
            val ivSubTitle: Int = f_2.k(cursor, "subTitle")
            val ivYear: Int = f_2.k(cursor, "year")
            val ivPresenters: Int = f_2.k(cursor, "presenters")
            val ivAltPresenters: Int = f_2.k(cursor, "altPresenters")
            // Absent columns are handled by kind. Required text fields throw, numbers default to
            // 0, booleans default to false, and optional text fields become null. Optional text
            // also becomes null when the stored value is SQL NULL.
            val dest = ProgramEntry(
                if (ivId == -1) {
                    throw IllegalStateException("Missing column 'id' for a NON-NULL value, column not found in result.")
                } else {
                    // Required columns are checked only for absence, not for a stored NULL.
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
