/*
 * Runs one SQL statement on a given connection, binding every argument as text, and shapes the
 * result by kind: nothing, a changed-row count, ProgramEntry lists read by column name or by
 * position, a list of strings, or a TagCD list. The caller chooses T to fit kind, because each
 * branch casts its result unchecked. Every branch prepares its own statement and closes it in
 * finally, so an exception while binding, stepping or reading still releases it.
 */
package app.channels

import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import app.model.ProgramEntry
import app.model.TagCD

/**
 * kind picks the branch in invoke and must agree with T: 0, 1, 5 and 6 give Unit, 2 gives Int, 3
 * and 4 give ArrayList<ProgramEntry>, 7 gives ArrayList<String>, and any other value gives
 * ArrayList<TagCD>.
 */
class DbQueryAction<T>(
    private val kind: Int,
    private val sql: String,
    private val args: List<String>,
) : (SQLiteConnection) -> T {

    /**
     * T is erased, so the casts below are not checked here; a T that does not fit kind fails with
     * ClassCastException only where the caller uses the value, e.g. DbQueryAction<Int>(3, ...)
     * hands back a list that breaks at its first use as an Int.
     */
    override fun invoke(connection: SQLiteConnection): T = when (kind) {
        // Kinds 0, 1, 5 and 6 share one path that binds, steps once and reads nothing back, which
        // fits writes such as insert, update or delete whose outcome is not needed.
        0, 1, 5, 6 -> @Suppress("UNCHECKED_CAST") (run {
            val stmt = connection.prepare(sql)
            try {
                // Statement parameters count from 1 while list indices count from 0, so args[0]
                // fills position 1 and args[2] fills position 3.
                args.forEachIndexed { i, v -> stmt.bindText(i + 1, v) }
                stmt.step()
            } finally {
                stmt.close()
            }
            // Unit is the block's value so the cast to T has a value to return for statements that
            // produce no result.
            Unit
        } as T)

        // The statement runs first, then getTotalChangedRows reads the same connection and its
        // count becomes the result.
        2 -> {
            val stmt = connection.prepare(sql)
            try {
                args.forEachIndexed { i, v -> stmt.bindText(i + 1, v) }
                // The step has to finish before the count is taken, otherwise the count would
                // describe an earlier statement rather than this one.
                stmt.step()
                @Suppress("UNCHECKED_CAST")
                getTotalChangedRows(connection) as T
            } finally {
                stmt.close()
            }
        }

        // Kind 3 reads full program rows; column positions are looked up by name once before the
        // first step, so the select may list columns in any order or add extra ones, but a missing
        // name throws before any row is read.
        3 -> {
            val stmt = connection.prepare(sql)
            val result = ArrayList<ProgramEntry>()
            try {
                args.forEachIndexed { i, v -> stmt.bindText(i + 1, v) }
                val idIdx = getColumnIndexOrThrow(stmt, "id")
                val nameIdx = getColumnIndexOrThrow(stmt, "name")
                val startIdx = getColumnIndexOrThrow(stmt, "start")
                val stopIdx = getColumnIndexOrThrow(stmt, "stop")
                val channelIdIdx = getColumnIndexOrThrow(stmt, "channelId")
                val timeshiftIdx = getColumnIndexOrThrow(stmt, "timeshift")
                val channelBothIdIdx = getColumnIndexOrThrow(stmt, "channelBothId")
                val weekIdx = getColumnIndexOrThrow(stmt, "week")
                val versionIdx = getColumnIndexOrThrow(stmt, "version")
                val actorsIdx = getColumnIndexOrThrow(stmt, "actors")
                val ageIdx = getColumnIndexOrThrow(stmt, "age")
                val altActorsIdx = getColumnIndexOrThrow(stmt, "altActors")
                val altDirectorsIdx = getColumnIndexOrThrow(stmt, "altDirectors")
                val altTitleIdx = getColumnIndexOrThrow(stmt, "altTitle")
                val categoryIdx = getColumnIndexOrThrow(stmt, "category")
                val countryIdx = getColumnIndexOrThrow(stmt, "country")
                val descIdx = getColumnIndexOrThrow(stmt, "desc")
                val directorsIdx = getColumnIndexOrThrow(stmt, "directors")
                val genresIdx = getColumnIndexOrThrow(stmt, "genres")
                val imagesIdx = getColumnIndexOrThrow(stmt, "images")
                val imdbRatingIdx = getColumnIndexOrThrow(stmt, "imdbRating")
                val imdbURLIdx = getColumnIndexOrThrow(stmt, "imdbURL")
                val isLiveIdx = getColumnIndexOrThrow(stmt, "isLive")
                val isPremierIdx = getColumnIndexOrThrow(stmt, "isPremier")
                val kpRatingIdx = getColumnIndexOrThrow(stmt, "kpRating")
                val kpURLIdx = getColumnIndexOrThrow(stmt, "kpURL")
                val subTitleIdx = getColumnIndexOrThrow(stmt, "subTitle")
                val yearIdx = getColumnIndexOrThrow(stmt, "year")
                val presentersIdx = getColumnIndexOrThrow(stmt, "presenters")
                val altPresentersIdx = getColumnIndexOrThrow(stmt, "altPresenters")
                // Each step moves to the next row and returns false after the last one, so a query
                // with no matches yields an empty list, not null.
                while (stmt.step()) {
                    val _id = stmt.getText(idIdx)
                    val _name = stmt.getText(nameIdx)
                    val _start = stmt.getLong(startIdx)
                    val _stop = stmt.getLong(stopIdx)
                    val _channelId = stmt.getText(channelIdIdx)
                    // timeshift and version come back as 64-bit integers and toInt keeps only the
                    // low 32 bits, e.g. 4294967297 becomes 1.
                    val _timeshift = stmt.getLong(timeshiftIdx).toInt()
                    val _channelBothId = stmt.getText(channelBothIdIdx)
                    val _week = stmt.getText(weekIdx)
                    val _version = stmt.getLong(versionIdx).toInt()
                    // Optional text columns check isNull first and turn SQL NULL into Kotlin null,
                    // while id, name, channelId, channelBothId and week are read without that
                    // check.
                    val _actors: String? = if (stmt.isNull(actorsIdx)) null else stmt.getText(actorsIdx)
                    val _age: String? = if (stmt.isNull(ageIdx)) null else stmt.getText(ageIdx)
                    val _altActors: String? = if (stmt.isNull(altActorsIdx)) null else stmt.getText(altActorsIdx)
                    val _altDirectors: String? = if (stmt.isNull(altDirectorsIdx)) null else stmt.getText(altDirectorsIdx)
                    val _altTitle: String? = if (stmt.isNull(altTitleIdx)) null else stmt.getText(altTitleIdx)
                    val _category: String? = if (stmt.isNull(categoryIdx)) null else stmt.getText(categoryIdx)
                    val _country: String? = if (stmt.isNull(countryIdx)) null else stmt.getText(countryIdx)
                    val _desc: String? = if (stmt.isNull(descIdx)) null else stmt.getText(descIdx)
                    val _directors: String? = if (stmt.isNull(directorsIdx)) null else stmt.getText(directorsIdx)
                    val _genres: String? = if (stmt.isNull(genresIdx)) null else stmt.getText(genresIdx)
                    val _images: String? = if (stmt.isNull(imagesIdx)) null else stmt.getText(imagesIdx)
                    val _imdbRating: String? = if (stmt.isNull(imdbRatingIdx)) null else stmt.getText(imdbRatingIdx)
                    val _imdbURL: String? = if (stmt.isNull(imdbURLIdx)) null else stmt.getText(imdbURLIdx)
                    // Flags are stored as integers and any nonzero value counts as true, so 1 and
                    // 2 both give isLive true and only 0 gives false.
                    val _isLive = stmt.getLong(isLiveIdx).toInt() != 0
                    val _isPremier = stmt.getLong(isPremierIdx).toInt() != 0
                    val _kpRating: String? = if (stmt.isNull(kpRatingIdx)) null else stmt.getText(kpRatingIdx)
                    val _kpURL: String? = if (stmt.isNull(kpURLIdx)) null else stmt.getText(kpURLIdx)
                    val _subTitle: String? = if (stmt.isNull(subTitleIdx)) null else stmt.getText(subTitleIdx)
                    val _year: String? = if (stmt.isNull(yearIdx)) null else stmt.getText(yearIdx)
                    val _presenters: String? = if (stmt.isNull(presentersIdx)) null else stmt.getText(presentersIdx)
                    val _altPresenters: String? = if (stmt.isNull(altPresentersIdx)) null else stmt.getText(altPresentersIdx)
                    result.add(
                        ProgramEntry(
                            id = _id, name = _name, start = _start, stop = _stop,
                            channelId = _channelId, timeshift = _timeshift, channelBothId = _channelBothId,
                            week = _week, version = _version, actors = _actors, age = _age,
                            altActors = _altActors, altDirectors = _altDirectors, altTitle = _altTitle,
                            category = _category, country = _country, desc = _desc, directors = _directors,
                            genres = _genres, images = _images, imdbRating = _imdbRating, imdbURL = _imdbURL,
                            isLive = _isLive, isPremier = _isPremier, kpRating = _kpRating, kpURL = _kpURL,
                            subTitle = _subTitle, year = _year, presenters = _presenters, altPresenters = _altPresenters,
                        )
                    )
                }
                @Suppress("UNCHECKED_CAST")
                result as T
            } finally {
                stmt.close()
            }
        }

        // Kind 4 reads a short program row purely by position, so the select list must be, in
        // order: id, channelBothId, channelId, start, stop, timeshift, name, subTitle, category,
        // isLive, isPremier, week, version; a reordered select fills the wrong fields.
        4 -> {
            val stmt = connection.prepare(sql)
            val result = ArrayList<ProgramEntry>()
            try {
                args.forEachIndexed { i, v -> stmt.bindText(i + 1, v) }
                while (stmt.step()) {
                    val _id = stmt.getText(0)
                    val _channelBothId = stmt.getText(1)
                    val _channelId = stmt.getText(2)
                    val _start = stmt.getLong(3)
                    val _stop = stmt.getLong(4)
                    val _timeshift = stmt.getLong(5).toInt()
                    val _name = stmt.getText(6)
                    val _subTitle: String? = if (stmt.isNull(7)) null else stmt.getText(7)
                    val _category: String? = if (stmt.isNull(8)) null else stmt.getText(8)
                    val _isLive = stmt.getLong(9).toInt() != 0
                    val _isPremier = stmt.getLong(10).toInt() != 0
                    val _week = stmt.getText(11)
                    val _version = stmt.getLong(12).toInt()
                    // Fields missing from the short row are set to null, so a caller of this kind
                    // cannot tell an empty description or rating from one that was simply not
                    // selected.
                    result.add(
                        ProgramEntry(
                            id = _id, name = _name, start = _start, stop = _stop,
                            channelId = _channelId, timeshift = _timeshift, channelBothId = _channelBothId,
                            week = _week, version = _version, actors = null, age = null,
                            altActors = null, altDirectors = null, altTitle = null,
                            category = _category, country = null, desc = null, directors = null,
                            genres = null, images = null, imdbRating = null, imdbURL = null,
                            isLive = _isLive, isPremier = _isPremier, kpRating = null, kpURL = null,
                            subTitle = _subTitle, year = null, presenters = null, altPresenters = null,
                        )
                    )
                }
                @Suppress("UNCHECKED_CAST")
                result as T
            } finally {
                stmt.close()
            }
        }

        // Kind 7 collects the text of the first column of every row in row order, e.g. a query
        // selecting ids returns those ids, and any further columns are ignored.
        7 -> {
            val stmt = connection.prepare(sql)
            val result = ArrayList<String>()
            try {
                args.forEachIndexed { i, v -> stmt.bindText(i + 1, v) }
                while (stmt.step()) {
                    result.add(stmt.getText(0))
                }
                @Suppress("UNCHECKED_CAST")
                result as T
            } finally {
                stmt.close()
            }
        }

        else -> {
            // Every kind not matched above, negative values included, reads TagCD rows by column
            // name, under the same missing-column rule as kind 3.
            val stmt = connection.prepare(sql)
            val result = ArrayList<TagCD>()
            try {
                args.forEachIndexed { i, v -> stmt.bindText(i + 1, v) }
                val nameIdx = getColumnIndexOrThrow(stmt, "name")
                val typeIdx = getColumnIndexOrThrow(stmt, "type")
                val isActiveIdx = getColumnIndexOrThrow(stmt, "isActive")
                val categoryIdx = getColumnIndexOrThrow(stmt, "category")
                val channelsTypeIdx = getColumnIndexOrThrow(stmt, "channelsType")
                val channelIdsIdx = getColumnIndexOrThrow(stmt, "channelIds")
                val specifyIdx = getColumnIndexOrThrow(stmt, "specify")
                val uuidIdx = getColumnIndexOrThrow(stmt, "uuid")
                while (stmt.step()) {
                    val _name = stmt.getText(nameIdx)
                    val _type = stmt.getLong(typeIdx).toInt()
                    // isActive follows the nonzero-is-true rule; category, channelIds and specify
                    // may be null, while name and uuid are read as plain text.
                    val _isActive = stmt.getLong(isActiveIdx).toInt() != 0
                    val _category: String? = if (stmt.isNull(categoryIdx)) null else stmt.getText(categoryIdx)
                    val _channelsType = stmt.getLong(channelsTypeIdx).toInt()
                    val _channelIds: String? = if (stmt.isNull(channelIdsIdx)) null else stmt.getText(channelIdsIdx)
                    val _specify: String? = if (stmt.isNull(specifyIdx)) null else stmt.getText(specifyIdx)
                    val _uuid = stmt.getText(uuidIdx)
                    result.add(
                        TagCD(
                            name = _name, type = _type, isActive = _isActive, category = _category,
                            channelsType = _channelsType, channelIds = _channelIds, specify = _specify, uuid = _uuid,
                        )
                    )
                }
                @Suppress("UNCHECKED_CAST")
                result as T
            } finally {
                // The list is fully built before this close runs, so the returned value never
                // depends on the open statement.
                stmt.close()
            }
        }
    }
}
