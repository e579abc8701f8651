/*
 * Runs one of a fixed set of database reads, deletes or preference writes, chosen by an integer
 * id, with the string argument as the only input. The work happens in a single Function1 whose
 * untyped receiver is cast inside each branch. Each SQL branch prepares one statement, binds the
 * argument as text to parameter 1 (id 5 also binds a row limit), steps it, and maps rows to
 * ProgramEntry, ChannelTag, ChannelEntity, ReminderCD, strings or longs. It closes the statement
 * in a finally block. The result type depends on the id: a list for multi-row queries, one object
 * or null for lookups, a Boolean for checks and Unit for deletes and writes. Ids 17 and 19 expect
 * MutablePreferences and id 18 expects a Pair, so the caller must pair each id with the matching
 * receiver, and no state is kept beyond the two constructor values.
 */
package app.channels

import app.model.ChannelEntity
import app.model.ChannelTag
import app.model.ProgramEntry
import app.model.ReminderCD
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.work.impl.model.WorkTypeConverters

// Runs the query selected by queryId with argument bound to its single parameter.
class AppDatabaseQuery(
    val argument: String,
    val queryId: Int
) : Function1<Any?, Any?> {

    /**
     * Returns Any? because each id yields a different type, so callers must cast the result to
     * what their id produces. For example, id 0 gives List<ProgramEntry>, ids 1 and 23 give Long?,
     * ids 18, 20 and 22 give Boolean, and the deletes and preference writes give Unit. The
     * receiver is cast only inside the chosen branch, so a mismatched receiver fails when invoked,
     * not when the object is built.
     */
    override fun invoke(db: Any?): Any? =
        when (queryId) {
            // Loads every program whose channelBothId equals argument, in ascending start order,
            // as a reduced list. Only the thirteen selected columns are read, and the remaining
            // seventeen fields, such as actors, desc and images, are left null.
            0 -> {
                // The cast throws ClassCastException if db is not an SQLiteConnection. The same holds for every
                // SQL branch.
                val connection = db as SQLiteConnection
                // Columns are read by position, not by name, so the getters below depend on this
                // exact select order: 0 id, 1 channelBothId, 2 channelId, 3 start, 4 stop, 5
                // timeshift, 6 name, 7 subTitle, 8 category, 9 isLive, 10 isPremier, 11 week, 12
                // version. Adding or reordering a column here means renumbering every getter after
                // it.
                val statement = connection.prepare("select id, channelBothId, channelId, start, stop, timeshift, name, subTitle, category, isLive, isPremier, week, version from program where channelBothId = ? order by start")
                // The try/finally closes the prepared statement whether binding, stepping or
                // building an entry throws.
                try {
                    // Parameter indexes in bindText are 1-based, while the column indexes in the
                    // getters are 0-based; the single ? in the query is parameter 1.
                    statement.bindText(1, argument)
                    val list = ArrayList<ProgramEntry>()
                    // step moves to the next result row and returns false once the rows run out,
                    // so the loop runs once per matching program. With no match it never runs and
                    // an empty list is returned.
                    while (statement.step()) {
                        // Integer columns are read as Long and narrowed with toInt, which keeps
                        // only the low 32 bits, so a stored timeshift of 4294967297 would become
                        // 1. The flags are stored as integers, and any nonzero value maps to true;
                        // for example, 2 gives isLive = true. Only subTitle and category are
                        // checked for NULL; the other text columns are read directly with getText.
                        list.add(
                            ProgramEntry(
                                id = statement.getText(0),
                                name = statement.getText(6),
                                channelBothId = statement.getText(1),
                                channelId = statement.getText(2),
                                timeshift = statement.getLong(5).toInt(),
                                start = statement.getLong(3),
                                stop = statement.getLong(4),
                                category = if (statement.isNull(8)) null else statement.getText(8),
                                subTitle = if (statement.isNull(7)) null else statement.getText(7),
                                isLive = statement.getLong(9).toInt() != 0,
                                isPremier = statement.getLong(10).toInt() != 0,
                                week = statement.getText(11),
                                version = statement.getLong(12).toInt(),
                                actors = null,
                                age = null,
                                altActors = null,
                                altDirectors = null,
                                altTitle = null,
                                country = null,
                                desc = null,
                                directors = null,
                                genres = null,
                                images = null,
                                imdbRating = null,
                                imdbURL = null,
                                kpRating = null,
                                kpURL = null,
                                year = null,
                                presenters = null,
                                altPresenters = null
                            )
                        )
                    }
                    // The list is the value of the try expression; the finally block still runs
                    // before the value leaves the branch.
                    list
                } finally {
                    statement.close()
                }
            }

            // Returns the latest stop time among the programs of the channel whose channelBothId
            // equals argument, or null when that channel has none.
            1 -> {
                val connection = db as SQLiteConnection
                // max is an aggregate, so the query yields exactly one row even when nothing
                // matches; in that case the row holds NULL rather than being absent.
                val statement = connection.prepare("select max(stop) from Program where channelBothId = ?")
                try {
                    statement.bindText(1, argument)
                    // Both checks are needed: step guards the row, and isNull turns the
                    // empty-channel case into null instead of reading NULL as a number. For
                    // example, programs stopping at 1000 and 1500 give 1500, and a channel with no
                    // programs gives null.
                    if (statement.step() && !statement.isNull(0)) statement.getLong(0) else null
                } finally {
                    statement.close()
                }
            }

            // Lists the programversion records for one bothId as ChannelTag values, each carrying
            // the week and version read from the table.
            2 -> {
                val connection = db as SQLiteConnection
                // Every returned row already has bothId equal to the argument, so ordering by
                // bothId then week sorts the list by week.
                val statement = connection.prepare("select * from programversion where bothId = ? order by bothId, week")
                try {
                    statement.bindText(1, argument)
                    // With select * the column order comes from the table, so the indexes are
                    // looked up by name once, before the loop. getColumnIndexOrThrow throws if a
                    // name is absent, and this happens before any row is read.
                    val bothIdColumn = getColumnIndexOrThrow(statement, "bothId")
                    val weekColumn = getColumnIndexOrThrow(statement, "week")
                    val versionColumn = getColumnIndexOrThrow(statement, "version")
                    val list = ArrayList<ChannelTag>()
                    // Each row becomes one ChannelTag; version goes through toInt, so only the low
                    // 32 bits of the stored integer survive.
                    while (statement.step()) {
                        list.add(
                            ChannelTag(
                                bothId = statement.getText(bothIdColumn),
                                week = statement.getText(weekColumn),
                                version = statement.getLong(versionColumn).toInt()
                            )
                        )
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            // Fetches the full program with the given id, including all descriptive fields, or
            // null when no program has that id.
            3 -> {
                val connection = db as SQLiteConnection
                // Selects every column, so this result carries the fields that id 0 leaves null.
                val statement = connection.prepare("select * from program where id = ?")
                try {
                    statement.bindText(1, argument)
                    // All thirty indexes are resolved by name before stepping, so the mapping does
                    // not depend on the table's physical column order. A renamed column makes its
                    // lookup throw before any row is read.
                    val idColumn = getColumnIndexOrThrow(statement, "id")
                    val nameColumn = getColumnIndexOrThrow(statement, "name")
                    val startColumn = getColumnIndexOrThrow(statement, "start")
                    val stopColumn = getColumnIndexOrThrow(statement, "stop")
                    val channelIdColumn = getColumnIndexOrThrow(statement, "channelId")
                    val timeshiftColumn = getColumnIndexOrThrow(statement, "timeshift")
                    val channelBothIdColumn = getColumnIndexOrThrow(statement, "channelBothId")
                    val weekColumn = getColumnIndexOrThrow(statement, "week")
                    val versionColumn = getColumnIndexOrThrow(statement, "version")
                    val actorsColumn = getColumnIndexOrThrow(statement, "actors")
                    val ageColumn = getColumnIndexOrThrow(statement, "age")
                    val altActorsColumn = getColumnIndexOrThrow(statement, "altActors")
                    val altDirectorsColumn = getColumnIndexOrThrow(statement, "altDirectors")
                    val altTitleColumn = getColumnIndexOrThrow(statement, "altTitle")
                    val categoryColumn = getColumnIndexOrThrow(statement, "category")
                    val countryColumn = getColumnIndexOrThrow(statement, "country")
                    val descColumn = getColumnIndexOrThrow(statement, "desc")
                    val directorsColumn = getColumnIndexOrThrow(statement, "directors")
                    val genresColumn = getColumnIndexOrThrow(statement, "genres")
                    val imagesColumn = getColumnIndexOrThrow(statement, "images")
                    val imdbRatingColumn = getColumnIndexOrThrow(statement, "imdbRating")
                    val imdbURLColumn = getColumnIndexOrThrow(statement, "imdbURL")
                    val isLiveColumn = getColumnIndexOrThrow(statement, "isLive")
                    val isPremierColumn = getColumnIndexOrThrow(statement, "isPremier")
                    val kpRatingColumn = getColumnIndexOrThrow(statement, "kpRating")
                    val kpURLColumn = getColumnIndexOrThrow(statement, "kpURL")
                    val subTitleColumn = getColumnIndexOrThrow(statement, "subTitle")
                    val yearColumn = getColumnIndexOrThrow(statement, "year")
                    val presentersColumn = getColumnIndexOrThrow(statement, "presenters")
                    val altPresentersColumn = getColumnIndexOrThrow(statement, "altPresenters")
                    // Only the first row is mapped; if more rows share the id, they are not read.
                    if (statement.step()) {
                        // Unlike id 0, every nullable text column is checked with isNull and
                        // mapped to null. The id, name, channel fields, week and numeric columns
                        // are read without a NULL check. isLive and isPremier become true for any
                        // nonzero stored value.
                        ProgramEntry(
                            id = statement.getText(idColumn),
                            name = statement.getText(nameColumn),
                            channelBothId = statement.getText(channelBothIdColumn),
                            channelId = statement.getText(channelIdColumn),
                            timeshift = statement.getLong(timeshiftColumn).toInt(),
                            start = statement.getLong(startColumn),
                            stop = statement.getLong(stopColumn),
                            actors = if (statement.isNull(actorsColumn)) null else statement.getText(actorsColumn),
                            age = if (statement.isNull(ageColumn)) null else statement.getText(ageColumn),
                            altActors = if (statement.isNull(altActorsColumn)) null else statement.getText(altActorsColumn),
                            altDirectors = if (statement.isNull(altDirectorsColumn)) null else statement.getText(altDirectorsColumn),
                            altTitle = if (statement.isNull(altTitleColumn)) null else statement.getText(altTitleColumn),
                            category = if (statement.isNull(categoryColumn)) null else statement.getText(categoryColumn),
                            country = if (statement.isNull(countryColumn)) null else statement.getText(countryColumn),
                            desc = if (statement.isNull(descColumn)) null else statement.getText(descColumn),
                            directors = if (statement.isNull(directorsColumn)) null else statement.getText(directorsColumn),
                            genres = if (statement.isNull(genresColumn)) null else statement.getText(genresColumn),
                            images = if (statement.isNull(imagesColumn)) null else statement.getText(imagesColumn),
                            imdbRating = if (statement.isNull(imdbRatingColumn)) null else statement.getText(imdbRatingColumn),
                            imdbURL = if (statement.isNull(imdbURLColumn)) null else statement.getText(imdbURLColumn),
                            isLive = statement.getLong(isLiveColumn).toInt() != 0,
                            isPremier = statement.getLong(isPremierColumn).toInt() != 0,
                            kpRating = if (statement.isNull(kpRatingColumn)) null else statement.getText(kpRatingColumn),
                            kpURL = if (statement.isNull(kpURLColumn)) null else statement.getText(kpURLColumn),
                            subTitle = if (statement.isNull(subTitleColumn)) null else statement.getText(subTitleColumn),
                            year = if (statement.isNull(yearColumn)) null else statement.getText(yearColumn),
                            presenters = if (statement.isNull(presentersColumn)) null else statement.getText(presentersColumn),
                            altPresenters = if (statement.isNull(altPresentersColumn)) null else statement.getText(altPresentersColumn),
                            week = statement.getText(weekColumn),
                            version = statement.getLong(versionColumn).toInt()
                        )
                    } else {
                        // No matching row gives null rather than an exception, so callers must
                        // handle the absent case.
                        null
                    }
                } finally {
                    statement.close()
                }
            }

            // Returns the stored suggestion texts under argument as key, newest first by lastTime;
            // an unknown key gives an empty list.
            4 -> {
                val connection = db as SQLiteConnection
                // The backticks quote key as an identifier, since KEY is also an SQL keyword.
                val statement = connection.prepare("select text from suggestion where `key` = ? order by lastTime desc")
                try {
                    statement.bindText(1, argument)
                    val list = ArrayList<String>()
                    // Only the text column is read; equal texts in different rows appear as
                    // separate entries, in row order.
                    while (statement.step()) {
                        list.add(statement.getText(0))
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            // Returns up to five lastTime values for the key, newest first.
            5 -> {
                val connection = db as SQLiteConnection
                // Unlike id 4, this query has two parameters: the key text and the row limit.
                val statement = connection.prepare("select lastTime from suggestion where `key` = ? order by lastTime desc limit ?")
                try {
                    statement.bindText(1, argument)
                    // The limit is bound as parameter 2 and fixed at 5. With lastTime values 1
                    // through 8 stored, only 8, 7, 6, 5 and 4 come back; with three stored rows,
                    // all three come back.
                    statement.bindLong(2, 5)
                    val list = ArrayList<Long>()
                    while (statement.step()) {
                        list.add(statement.getLong(0))
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            // Lists the channels of the set whose setUUID equals argument, sorted by their order
            // column.
            6 -> {
                val connection = db as SQLiteConnection
                // ORDER is an SQL keyword, hence the backticks in the order by clause; the name
                // passed to getColumnIndexOrThrow below is the plain "order".
                val statement = connection.prepare("select * from ChannelCD where setUUID = ? order by `order`")
                try {
                    statement.bindText(1, argument)
                    // The eight columns are looked up by name, so the mapping survives a
                    // reordering of the table's columns but throws on a renamed one.
                    val idColumn = getColumnIndexOrThrow(statement, "id")
                    val nameColumn = getColumnIndexOrThrow(statement, "name")
                    val numberColumn = getColumnIndexOrThrow(statement, "number")
                    val orderColumn = getColumnIndexOrThrow(statement, "order")
                    val setUUIDColumn = getColumnIndexOrThrow(statement, "setUUID")
                    val timeshiftColumn = getColumnIndexOrThrow(statement, "timeshift")
                    val userNameColumn = getColumnIndexOrThrow(statement, "userName")
                    val uuidColumn = getColumnIndexOrThrow(statement, "uuid")
                    val list = ArrayList<ChannelEntity>()
                    // Each row maps to a ChannelEntity. Only userName is nullable, and number,
                    // order and timeshift are narrowed from Long with toInt.
                    while (statement.step()) {
                        list.add(
                            ChannelEntity(
                                id = statement.getText(idColumn),
                                name = statement.getText(nameColumn),
                                number = statement.getLong(numberColumn).toInt(),
                                order = statement.getLong(orderColumn).toInt(),
                                setUUID = statement.getText(setUUIDColumn),
                                timeshift = statement.getLong(timeshiftColumn).toInt(),
                                userName = if (statement.isNull(userNameColumn)) null else statement.getText(userNameColumn),
                                uuid = statement.getText(uuidColumn)
                            )
                        )
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            // Deletes the TagCD rows whose uuid equals argument.
            7 -> {
                val connection = db as SQLiteConnection
                val statement = connection.prepare("delete from TagCD where uuid = ?")
                try {
                    statement.bindText(1, argument)
                    // For a delete, one step runs the whole statement; its Boolean result is
                    // discarded because no rows come back. A uuid with no rows deletes nothing and
                    // raises no error.
                    statement.step()
                } finally {
                    statement.close()
                }
                // Unit is produced after the finally block, so the branch value never depends on
                // what step returned.
                Unit
            }

            // Looks up the reminder for one program id and returns it as a ReminderCD, or null
            // when the program has no reminder row.
            8 -> {
                val connection = db as SQLiteConnection
                // With select *, thirty-two columns are resolved by name before the first step, so
                // the table's column order does not matter.
                val statement = connection.prepare("select * from ReminderCD where programId = ?")
                try {
                    statement.bindText(1, argument)
                    val programIdColumn = getColumnIndexOrThrow(statement, "programId")
                    val nameColumn = getColumnIndexOrThrow(statement, "name")
                    val startColumn = getColumnIndexOrThrow(statement, "start")
                    val stopColumn = getColumnIndexOrThrow(statement, "stop")
                    val channelIdColumn = getColumnIndexOrThrow(statement, "channelId")
                    val timeshiftColumn = getColumnIndexOrThrow(statement, "timeshift")
                    val channelBothIdColumn = getColumnIndexOrThrow(statement, "channelBothId")
                    val channelUUIDColumn = getColumnIndexOrThrow(statement, "channelUUID")
                    val channelNumberColumn = getColumnIndexOrThrow(statement, "channelNumber")
                    val channelNameColumn = getColumnIndexOrThrow(statement, "channelName")
                    val uuidColumn = getColumnIndexOrThrow(statement, "uuid")
                    val isActiveColumn = getColumnIndexOrThrow(statement, "isActive")
                    val isWrongColumn = getColumnIndexOrThrow(statement, "isWrong")
                    val weekColumn = getColumnIndexOrThrow(statement, "week")
                    val versionColumn = getColumnIndexOrThrow(statement, "version")
                    val actorsColumn = getColumnIndexOrThrow(statement, "actors")
                    val ageColumn = getColumnIndexOrThrow(statement, "age")
                    val categoryColumn = getColumnIndexOrThrow(statement, "category")
                    val countryColumn = getColumnIndexOrThrow(statement, "country")
                    val descColumn = getColumnIndexOrThrow(statement, "desc")
                    val directorsColumn = getColumnIndexOrThrow(statement, "directors")
                    val genresColumn = getColumnIndexOrThrow(statement, "genres")
                    val imagesColumn = getColumnIndexOrThrow(statement, "images")
                    val imdbRatingColumn = getColumnIndexOrThrow(statement, "imdbRating")
                    val imdbURLColumn = getColumnIndexOrThrow(statement, "imdbURL")
                    val isLiveColumn = getColumnIndexOrThrow(statement, "isLive")
                    val isPremierColumn = getColumnIndexOrThrow(statement, "isPremier")
                    val kpRatingColumn = getColumnIndexOrThrow(statement, "kpRating")
                    val kpURLColumn = getColumnIndexOrThrow(statement, "kpURL")
                    val subTitleColumn = getColumnIndexOrThrow(statement, "subTitle")
                    val yearColumn = getColumnIndexOrThrow(statement, "year")
                    val presentersColumn = getColumnIndexOrThrow(statement, "presenters")
                    // Only the first matching row is mapped, and further reminders for the same
                    // program id are not read here. Id 11 collects all rows instead.
                    if (statement.step()) {
                        // Here week and version are nullable, and version is read as text with
                        // getText rather than as an integer. isActive, isWrong, isLive and
                        // isPremier become true for any nonzero stored value, and channelNumber
                        // and timeshift are narrowed with toInt.
                        ReminderCD(
                            programId = statement.getText(programIdColumn),
                            name = statement.getText(nameColumn),
                            start = statement.getLong(startColumn),
                            stop = statement.getLong(stopColumn),
                            channelId = statement.getText(channelIdColumn),
                            timeshift = statement.getLong(timeshiftColumn).toInt(),
                            channelBothId = statement.getText(channelBothIdColumn),
                            channelUUID = statement.getText(channelUUIDColumn),
                            channelNumber = statement.getLong(channelNumberColumn).toInt(),
                            channelName = statement.getText(channelNameColumn),
                            uuid = statement.getText(uuidColumn),
                            isActive = statement.getLong(isActiveColumn).toInt() != 0,
                            isWrong = statement.getLong(isWrongColumn).toInt() != 0,
                            week = if (statement.isNull(weekColumn)) null else statement.getText(weekColumn),
                            version = if (statement.isNull(versionColumn)) null else
                                statement.getText(versionColumn),
                            actors = if (statement.isNull(actorsColumn)) null else statement.getText(actorsColumn),
                            age = if (statement.isNull(ageColumn)) null else statement.getText(ageColumn),
                            category = if (statement.isNull(categoryColumn)) null else
                                statement.getText(categoryColumn),
                            country = if (statement.isNull(countryColumn)) null else statement.getText(countryColumn),
                            desc = if (statement.isNull(descColumn)) null else statement.getText(descColumn),
                            directors = if (statement.isNull(directorsColumn)) null else statement.getText(directorsColumn),
                            genres = if (statement.isNull(genresColumn)) null else statement.getText(genresColumn),
                            images = if (statement.isNull(imagesColumn)) null else statement.getText(imagesColumn),
                            imdbRating = if (statement.isNull(imdbRatingColumn)) null else
                                statement.getText(imdbRatingColumn),
                            imdbURL = if (statement.isNull(imdbURLColumn)) null else statement.getText(imdbURLColumn),
                            isLive = statement.getLong(isLiveColumn).toInt() != 0,
                            isPremier = statement.getLong(isPremierColumn).toInt() != 0,
                            kpRating = if (statement.isNull(kpRatingColumn)) null else statement.getText(kpRatingColumn),
                            kpURL = if (statement.isNull(kpURLColumn)) null else statement.getText(kpURLColumn),
                            subTitle = if (statement.isNull(subTitleColumn)) null else statement.getText(subTitleColumn),
                            year = if (statement.isNull(yearColumn)) null else statement.getText(yearColumn),
                            presenters = if (statement.isNull(presentersColumn)) null else
                                statement.getText(presentersColumn)
                        )
                    } else {
                        null
                    }
                } finally {
                    statement.close()
                }
            }

            // Deletes the ChannelCD rows whose uuid equals argument. Id 14 deletes by setUUID
            // instead.
            9 -> {
                val connection = db as SQLiteConnection
                // The match is on uuid, not on id, so two channel rows with the same id but
                // different uuid values are handled separately.
                val statement = connection.prepare("delete from ChannelCD where uuid = ?")
                try {
                    statement.bindText(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }

            // Finds one channel by uuid and returns a ChannelEntity, or null if none matches.
            10 -> {
                val connection = db as SQLiteConnection
                // Uses the same column lookup and mapping as id 6, but filters by uuid rather than
                // setUUID and applies no ordering.
                val statement = connection.prepare("select * from ChannelCD where uuid = ?")
                try {
                    statement.bindText(1, argument)
                    val idColumn = getColumnIndexOrThrow(statement, "id")
                    val nameColumn = getColumnIndexOrThrow(statement, "name")
                    val numberColumn = getColumnIndexOrThrow(statement, "number")
                    val orderColumn = getColumnIndexOrThrow(statement, "order")
                    val setUUIDColumn = getColumnIndexOrThrow(statement, "setUUID")
                    val timeshiftColumn = getColumnIndexOrThrow(statement, "timeshift")
                    val userNameColumn = getColumnIndexOrThrow(statement, "userName")
                    val uuidColumn = getColumnIndexOrThrow(statement, "uuid")
                    // Only the first row is mapped; further rows with the same uuid are not read.
                    if (statement.step()) {
                        ChannelEntity(
                            id = statement.getText(idColumn),
                            name = statement.getText(nameColumn),
                            number = statement.getLong(numberColumn).toInt(),
                            order = statement.getLong(orderColumn).toInt(),
                            setUUID = statement.getText(setUUIDColumn),
                            timeshift = statement.getLong(timeshiftColumn).toInt(),
                            userName = if (statement.isNull(userNameColumn)) null else statement.getText(userNameColumn),
                            uuid = statement.getText(uuidColumn)
                        )
                    } else {
                        null
                    }
                } finally {
                    statement.close()
                }
            }

            // Returns every reminder whose channelUUID equals argument. It uses the same
            // thirty-two-column mapping as id 8 but collects all rows instead of the first.
            11 -> {
                val connection = db as SQLiteConnection
                val statement = connection.prepare("select * from ReminderCD where channelUUID = ?")
                try {
                    statement.bindText(1, argument)
                    val programIdColumn = getColumnIndexOrThrow(statement, "programId")
                    val nameColumn = getColumnIndexOrThrow(statement, "name")
                    val startColumn = getColumnIndexOrThrow(statement, "start")
                    val stopColumn = getColumnIndexOrThrow(statement, "stop")
                    val channelIdColumn = getColumnIndexOrThrow(statement, "channelId")
                    val timeshiftColumn = getColumnIndexOrThrow(statement, "timeshift")
                    val channelBothIdColumn = getColumnIndexOrThrow(statement, "channelBothId")
                    val channelUUIDColumn = getColumnIndexOrThrow(statement, "channelUUID")
                    val channelNumberColumn = getColumnIndexOrThrow(statement, "channelNumber")
                    val channelNameColumn = getColumnIndexOrThrow(statement, "channelName")
                    val uuidColumn = getColumnIndexOrThrow(statement, "uuid")
                    val isActiveColumn = getColumnIndexOrThrow(statement, "isActive")
                    val isWrongColumn = getColumnIndexOrThrow(statement, "isWrong")
                    val weekColumn = getColumnIndexOrThrow(statement, "week")
                    val versionColumn = getColumnIndexOrThrow(statement, "version")
                    val actorsColumn = getColumnIndexOrThrow(statement, "actors")
                    val ageColumn = getColumnIndexOrThrow(statement, "age")
                    val categoryColumn = getColumnIndexOrThrow(statement, "category")
                    val countryColumn = getColumnIndexOrThrow(statement, "country")
                    val descColumn = getColumnIndexOrThrow(statement, "desc")
                    val directorsColumn = getColumnIndexOrThrow(statement, "directors")
                    val genresColumn = getColumnIndexOrThrow(statement, "genres")
                    val imagesColumn = getColumnIndexOrThrow(statement, "images")
                    val imdbRatingColumn = getColumnIndexOrThrow(statement, "imdbRating")
                    val imdbURLColumn = getColumnIndexOrThrow(statement, "imdbURL")
                    val isLiveColumn = getColumnIndexOrThrow(statement, "isLive")
                    val isPremierColumn = getColumnIndexOrThrow(statement, "isPremier")
                    val kpRatingColumn = getColumnIndexOrThrow(statement, "kpRating")
                    val kpURLColumn = getColumnIndexOrThrow(statement, "kpURL")
                    val subTitleColumn = getColumnIndexOrThrow(statement, "subTitle")
                    val yearColumn = getColumnIndexOrThrow(statement, "year")
                    val presentersColumn = getColumnIndexOrThrow(statement, "presenters")
                    // When the channel has no reminders, the result is an empty list, not null.
                    val list = ArrayList<ReminderCD>()
                    while (statement.step()) {
                        list.add(
                            ReminderCD(
                                programId = statement.getText(programIdColumn),
                                name = statement.getText(nameColumn),
                                start = statement.getLong(startColumn),
                                stop = statement.getLong(stopColumn),
                                channelId = statement.getText(channelIdColumn),
                                timeshift = statement.getLong(timeshiftColumn).toInt(),
                                channelBothId = statement.getText(channelBothIdColumn),
                                channelUUID = statement.getText(channelUUIDColumn),
                                channelNumber = statement.getLong(channelNumberColumn).toInt(),
                                channelName = statement.getText(channelNameColumn),
                                uuid = statement.getText(uuidColumn),
                                isActive = statement.getLong(isActiveColumn).toInt() != 0,
                                isWrong = statement.getLong(isWrongColumn).toInt() != 0,
                                week = if (statement.isNull(weekColumn)) null else statement.getText(weekColumn),
                                version = if (statement.isNull(versionColumn)) null else
                                    statement.getText(versionColumn),
                                actors = if (statement.isNull(actorsColumn)) null else statement.getText(actorsColumn),
                                age = if (statement.isNull(ageColumn)) null else statement.getText(ageColumn),
                                category = if (statement.isNull(categoryColumn)) null else
                                    statement.getText(categoryColumn),
                                country = if (statement.isNull(countryColumn)) null else statement.getText(countryColumn),
                                desc = if (statement.isNull(descColumn)) null else statement.getText(descColumn),
                                directors = if (statement.isNull(directorsColumn)) null else statement.getText(directorsColumn),
                                genres = if (statement.isNull(genresColumn)) null else statement.getText(genresColumn),
                                images = if (statement.isNull(imagesColumn)) null else statement.getText(imagesColumn),
                                imdbRating = if (statement.isNull(imdbRatingColumn)) null else
                                    statement.getText(imdbRatingColumn),
                                imdbURL = if (statement.isNull(imdbURLColumn)) null else statement.getText(imdbURLColumn),
                                isLive = statement.getLong(isLiveColumn).toInt() != 0,
                                isPremier = statement.getLong(isPremierColumn).toInt() != 0,
                                kpRating = if (statement.isNull(kpRatingColumn)) null else statement.getText(kpRatingColumn),
                                kpURL = if (statement.isNull(kpURLColumn)) null else statement.getText(kpURLColumn),
                                subTitle = if (statement.isNull(subTitleColumn)) null else statement.getText(subTitleColumn),
                                year = if (statement.isNull(yearColumn)) null else statement.getText(yearColumn),
                                presenters = if (statement.isNull(presentersColumn)) null else
                                    statement.getText(presentersColumn)
                            )
                        )
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            // Runs the same query and mapping as id 6, so both ids yield the channels of the set
            // whose setUUID equals argument, ordered by order.
            12 -> {
                val connection = db as SQLiteConnection
                val statement = connection.prepare("select * from ChannelCD where setUUID = ? order by `order`")
                try {
                    statement.bindText(1, argument)
                    val idColumn = getColumnIndexOrThrow(statement, "id")
                    val nameColumn = getColumnIndexOrThrow(statement, "name")
                    val numberColumn = getColumnIndexOrThrow(statement, "number")
                    val orderColumn = getColumnIndexOrThrow(statement, "order")
                    val setUUIDColumn = getColumnIndexOrThrow(statement, "setUUID")
                    val timeshiftColumn = getColumnIndexOrThrow(statement, "timeshift")
                    val userNameColumn = getColumnIndexOrThrow(statement, "userName")
                    val uuidColumn = getColumnIndexOrThrow(statement, "uuid")
                    val list = ArrayList<ChannelEntity>()
                    while (statement.step()) {
                        list.add(
                            ChannelEntity(
                                id = statement.getText(idColumn),
                                name = statement.getText(nameColumn),
                                number = statement.getLong(numberColumn).toInt(),
                                order = statement.getLong(orderColumn).toInt(),
                                setUUID = statement.getText(setUUIDColumn),
                                timeshift = statement.getLong(timeshiftColumn).toInt(),
                                userName = if (statement.isNull(userNameColumn)) null else statement.getText(userNameColumn),
                                uuid = statement.getText(uuidColumn)
                            )
                        )
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            // Deletes the ChannelSetCD rows whose uuid equals argument. This statement names only
            // ChannelSetCD; id 14 targets ChannelCD rows by setUUID.
            13 -> {
                val connection = db as SQLiteConnection
                val statement = connection.prepare("delete from ChannelSetCD where uuid = ?")
                try {
                    statement.bindText(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }

            // Deletes every channel row whose setUUID equals argument; when no rows match, the
            // statement completes without error.
            14 -> {
                val connection = db as SQLiteConnection
                val statement = connection.prepare("delete from ChannelCD where setUUID = ?")
                try {
                    statement.bindText(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }

            // Removes all ChannelServer rows whose version differs from argument, keeping only
            // rows of that version. For example, rows with versions "3", "3" and "4" and an
            // argument of "4" leave just the "4" row.
            15 -> {
                val connection = db as SQLiteConnection
                // A row whose version is NULL is kept, because comparing NULL with != is not true
                // in SQL.
                val statement = connection.prepare("delete from ChannelServer where version != ?")
                try {
                    statement.bindText(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }

            // Same pattern as id 15, applied to Provider: rows whose version differs from argument
            // are deleted, and NULL versions stay.
            16 -> {
                val connection = db as SQLiteConnection
                val statement = connection.prepare("delete from Provider where version != ?")
                try {
                    statement.bindText(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }

            // Stores argument under the string key "channels_icons_version", replacing any earlier
            // value. The receiver must be MutablePreferences here, and any other type makes the
            // cast throw ClassCastException.
            17 -> {
                (db as MutablePreferences)[stringPreferencesKey("channels_icons_version")] = argument
                // Unit is produced explicitly because the indexed assignment above is a statement,
                // not an expression.
                Unit
            }

            // The db here is a Pair, not a connection. The result is true only when its second equals
            // the argument. Kotlin's == calls equals and gives false for a null b.
            18 -> {
                (db as Pair<*, *>).second == argument
            }

            // Stores argument under "last_channel_uuid" in the same way as id 17, with the same
            // MutablePreferences receiver and replacement of any earlier value.
            19 -> {
                (db as MutablePreferences)[stringPreferencesKey("last_channel_uuid")] = argument
                Unit
            }

            // Reports whether any dependency row names argument as its prerequisite_id.
            20 -> {
                val connection = db as SQLiteConnection
                // COUNT(*)>0 evaluates to 1 or 0 in a single row, so the Kotlin side only compares
                // with zero. For example, three dependent rows give 1 and true, and none give 0
                // and false.
                val statement = connection.prepare("SELECT COUNT(*)>0 FROM dependency WHERE prerequisite_id=?")
                try {
                    statement.bindText(1, argument)
                    // The aggregate always yields a row, so the false fallback is reached only if
                    // step reports no row.
                    if (statement.step()) statement.getLong(0).toInt() != 0 else false
                } finally {
                    statement.close()
                }
            }

            // Lists the work_spec_id of every dependency row that has argument as its
            // prerequisite; the list is empty when no row names it.
            21 -> {
                val connection = db as SQLiteConnection
                val statement = connection.prepare("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
                try {
                    statement.bindText(1, argument)
                    val list = ArrayList<String>()
                    while (statement.step()) {
                        list.add(statement.getText(0))
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            // Returns true when the work spec named by argument has no prerequisite whose state is
            // other than 2.
            22 -> {
                val connection = db as SQLiteConnection
                // The subquery picks workspec ids whose state is not 2, and the outer count keeps
                // only this spec's dependencies among them; COUNT(*)=0 then yields 1 when that
                // count is zero. For example, prerequisites in states 2 and 2 give a count of 0
                // and true, states 2 and 1 give 1 and false, and a spec with no dependency rows
                // also gives true.
                val statement = connection.prepare("SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND " +
                            "prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)")
                try {
                    statement.bindText(1, argument)
                    // The aggregate row is always present, so the Boolean comes from the compared
                    // value; false is also the fallback if no row is returned.
                    if (statement.step()) statement.getLong(0).toInt() != 0 else false
                } finally {
                    statement.close()
                }
            }

            // Reads the long_value stored under key argument in Preference, or null when no row
            // exists or the value is NULL.
            23 -> {
                val connection = db as SQLiteConnection
                val statement = connection.prepare("SELECT long_value FROM Preference where `key`=?")
                try {
                    statement.bindText(1, argument)
                    // Unlike id 1, this is not an aggregate, so step itself returns false for an
                    // unknown key; either check failing leads to null.
                    if (statement.step() && !statement.isNull(0)) {
                        statement.getLong(0)
                    } else {
                        null
                    }
                } finally {
                    statement.close()
                }
            }

            // Deletes the SystemIdInfo rows of the work spec whose id is argument.
            24 -> {
                val connection = db as SQLiteConnection
                // As with the other deletes, stepping once runs the statement, and a spec without
                // such rows changes nothing.
                val statement = connection.prepare("DELETE FROM SystemIdInfo where work_spec_id=?")
                try {
                    statement.bindText(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }
            // Returns every name in workname linked to the work spec id argument; a spec with no
            // names gives an empty list.
            25 -> {
                val connection = db as SQLiteConnection
                val statement = connection.prepare("SELECT name FROM workname WHERE work_spec_id=?")
                try {
                    statement.bindText(1, argument)
                    val list = ArrayList<String>()
                    while (statement.step()) {
                        list.add(statement.getText(0))
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            // Deletes the WorkProgress rows of the work spec whose id is argument; no matching
            // rows means no change.
            26 -> {
                val connection = db as SQLiteConnection
                val statement = connection.prepare("DELETE from WorkProgress where work_spec_id=?")
                try {
                    statement.bindText(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }

            // Id 27 was a copy of WorkManager's WorkSpecDao.getWorkSpec (library internals); it is
            // not part of the app and now falls to the else branch.
            28 -> {
                // Reads the state of the work spec with id argument and converts it with
                // WorkTypeConverters.intToState; an unknown id or a NULL state gives null.
                val connection = db as SQLiteConnection
                val statement = connection.prepare("SELECT state FROM workspec WHERE id=?")
                try {
                    statement.bindText(1, argument)
                    if (statement.step()) {
                        // The NULL check must come first: SQLite's integer getter returns 0 for a
                        // NULL column, which would then be passed to the converter as if stored.
                        val state = if (statement.isNull(0)) null else statement.getLong(0).toInt()
                        // Conversion runs only on a present value, so the branch yields either a
                        // converted state or null, never a default state.
                        if (state != null) WorkTypeConverters.intToState(state) else null
                    } else {
                        null
                    }
                } finally {
                    statement.close()
                }
            }
            else -> {
                // Any queryId without its own branch lands here, including negative values and
                // values above 28. It returns the ids of work specs that carry argument as a name
                // in workname and whose state is not 2, 3 or 5.
                val connection = db as SQLiteConnection
                // The subquery first collects the work_spec_id values carrying the name, then the
                // outer filter drops specs in the three excluded states. For example, two specs
                // named argument in states 1 and 2 yield only the first spec's id.
                val statement = connection.prepare("SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND " +
                            "id IN (SELECT work_spec_id FROM workname WHERE name=?)")
                try {
                    statement.bindText(1, argument)
                    val list = ArrayList<String>()
                    while (statement.step()) {
                        list.add(statement.getText(0))
                    }
                    // With no spec carrying the name, or all of them in excluded states, the list
                    // is empty.
                    list
                } finally {
                    statement.close()
                }
            }
        }
}
