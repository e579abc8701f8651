package app.channels

import app.model.ChannelEntity
import app.model.ChannelTag
import app.model.ProgramEntry
import app.model.ReminderCD
import a.DatabaseExecutor
import b2.a_2
import com.google.android.gms.internal.auth.f_2

// Runs the query selected by queryId with argument bound to its single parameter.
class AppDatabaseQuery(
    val argument: String,
    val queryId: Int
) : Function1<Any?, Any?> {

    /**
     * Each queryId picks one SQL statement or store call, and the result type changes with it.
     * Multi-row queries return lists, lookups by key return one entity or null, scalar queries
     * return Long or Boolean, and deletes and writes return Unit. Callers must know which shape
     * their id returns. Any id not matched, including negative ids and ids above 28, runs the else
     * branch.
     */
    override fun invoke(db: Any?): Any? =
        when (queryId) {
            0 -> {
                // The cast throws ClassCastException if db is not an a_2. The same holds for every
                // SQL branch.
                val connection = db as a_2
                // The reads below use fixed positions 0 to 12 from this select list. Adding,
                // removing or reordering a column here means renumbering every index read in this
                // branch. Only these columns are selected, so the detail fields of each
                // ProgramEntry are set to null rather than read.
                val statement = connection.W("select id, channelBothId, channelId, start, stop, timeshift, name, subTitle, category, isLive, isPremier, week, version from program where channelBothId = ? order by start")
                try {
                    statement.x(1, argument)
                    val list = ArrayList<ProgramEntry>()
                    while (statement.step()) {
                        // isLive and isPremier are true for any nonzero stored value. category and
                        // subTitle are the only columns in this query read with a NULL check.
                        list.add(
                            ProgramEntry(
                                id = statement.J(0),
                                name = statement.J(6),
                                channelBothId = statement.J(1),
                                channelId = statement.J(2),
                                timeshift = statement.getLong(5).toInt(),
                                start = statement.getLong(3),
                                stop = statement.getLong(4),
                                category = if (statement.isNull(8)) null else statement.J(8),
                                subTitle = if (statement.isNull(7)) null else statement.J(7),
                                isLive = statement.getLong(9).toInt() != 0,
                                isPremier = statement.getLong(10).toInt() != 0,
                                week = statement.J(11),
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
                    // No matching rows gives an empty list, never null.
                    list
                } finally {
                    // Closing in finally releases the statement whether reading rows finished or
                    // threw.
                    statement.close()
                }
            }

            1 -> {
                val connection = db as a_2
                // SQLite table names are case-insensitive, so Program here and program in branch 0
                // name the same table.
                val statement = connection.W("select max(stop) from Program where channelBothId = ?")
                try {
                    statement.x(1, argument)
                    // max() is an aggregate, so it yields one row even when no program matches,
                    // and that row holds NULL. The isNull check turns "no programs for this
                    // channel" into a null result instead of 0.
                    if (statement.step() && !statement.isNull(0)) statement.getLong(0) else null
                } finally {
                    statement.close()
                }
            }

            2 -> {
                val connection = db as a_2
                // The filter fixes bothId, so rows come back in week order. With select *, column
                // positions depend on the table definition. That is why positions are looked up by
                // name below rather than hard-coded.
                val statement = connection.W("select * from programversion where bothId = ? order by bothId, week")
                try {
                    statement.x(1, argument)
                    // Name lookups happen once, before stepping, and are reused for every row.
                    val bothIdColumn = f_2.s(statement, "bothId")
                    val weekColumn = f_2.s(statement, "week")
                    val versionColumn = f_2.s(statement, "version")
                    val list = ArrayList<ChannelTag>()
                    while (statement.step()) {
                        list.add(
                            ChannelTag(
                                bothId = statement.J(bothIdColumn),
                                week = statement.J(weekColumn),
                                version = statement.getLong(versionColumn).toInt()
                            )
                        )
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            3 -> {
                val connection = db as a_2
                val statement = connection.W("select * from program where id = ?")
                try {
                    statement.x(1, argument)
                    val idColumn = f_2.s(statement, "id")
                    val nameColumn = f_2.s(statement, "name")
                    val startColumn = f_2.s(statement, "start")
                    val stopColumn = f_2.s(statement, "stop")
                    val channelIdColumn = f_2.s(statement, "channelId")
                    val timeshiftColumn = f_2.s(statement, "timeshift")
                    val channelBothIdColumn = f_2.s(statement, "channelBothId")
                    val weekColumn = f_2.s(statement, "week")
                    val versionColumn = f_2.s(statement, "version")
                    val actorsColumn = f_2.s(statement, "actors")
                    val ageColumn = f_2.s(statement, "age")
                    val altActorsColumn = f_2.s(statement, "altActors")
                    val altDirectorsColumn = f_2.s(statement, "altDirectors")
                    val altTitleColumn = f_2.s(statement, "altTitle")
                    val categoryColumn = f_2.s(statement, "category")
                    val countryColumn = f_2.s(statement, "country")
                    val descColumn = f_2.s(statement, "desc")
                    val directorsColumn = f_2.s(statement, "directors")
                    val genresColumn = f_2.s(statement, "genres")
                    val imagesColumn = f_2.s(statement, "images")
                    val imdbRatingColumn = f_2.s(statement, "imdbRating")
                    val imdbURLColumn = f_2.s(statement, "imdbURL")
                    val isLiveColumn = f_2.s(statement, "isLive")
                    val isPremierColumn = f_2.s(statement, "isPremier")
                    val kpRatingColumn = f_2.s(statement, "kpRating")
                    val kpURLColumn = f_2.s(statement, "kpURL")
                    val subTitleColumn = f_2.s(statement, "subTitle")
                    val yearColumn = f_2.s(statement, "year")
                    val presentersColumn = f_2.s(statement, "presenters")
                    val altPresentersColumn = f_2.s(statement, "altPresenters")
                    // Only the first row is used, and an unknown id gives null.
                    if (statement.step()) {
                        ProgramEntry(
                            id = statement.J(idColumn),
                            name = statement.J(nameColumn),
                            channelBothId = statement.J(channelBothIdColumn),
                            channelId = statement.J(channelIdColumn),
                            timeshift = statement.getLong(timeshiftColumn).toInt(),
                            start = statement.getLong(startColumn),
                            stop = statement.getLong(stopColumn),
                            actors = if (statement.isNull(actorsColumn)) null else statement.J(actorsColumn),
                            age = if (statement.isNull(ageColumn)) null else statement.J(ageColumn),
                            altActors = if (statement.isNull(altActorsColumn)) null else statement.J(altActorsColumn),
                            altDirectors = if (statement.isNull(altDirectorsColumn)) null else statement.J(altDirectorsColumn),
                            altTitle = if (statement.isNull(altTitleColumn)) null else statement.J(altTitleColumn),
                            category = if (statement.isNull(categoryColumn)) null else statement.J(categoryColumn),
                            country = if (statement.isNull(countryColumn)) null else statement.J(countryColumn),
                            desc = if (statement.isNull(descColumn)) null else statement.J(descColumn),
                            directors = if (statement.isNull(directorsColumn)) null else statement.J(directorsColumn),
                            genres = if (statement.isNull(genresColumn)) null else statement.J(genresColumn),
                            images = if (statement.isNull(imagesColumn)) null else statement.J(imagesColumn),
                            imdbRating = if (statement.isNull(imdbRatingColumn)) null else statement.J(imdbRatingColumn),
                            imdbURL = if (statement.isNull(imdbURLColumn)) null else statement.J(imdbURLColumn),
                            isLive = statement.getLong(isLiveColumn).toInt() != 0,
                            isPremier = statement.getLong(isPremierColumn).toInt() != 0,
                            kpRating = if (statement.isNull(kpRatingColumn)) null else statement.J(kpRatingColumn),
                            kpURL = if (statement.isNull(kpURLColumn)) null else statement.J(kpURLColumn),
                            subTitle = if (statement.isNull(subTitleColumn)) null else statement.J(subTitleColumn),
                            year = if (statement.isNull(yearColumn)) null else statement.J(yearColumn),
                            presenters = if (statement.isNull(presentersColumn)) null else statement.J(presentersColumn),
                            altPresenters = if (statement.isNull(altPresentersColumn)) null else statement.J(altPresentersColumn),
                            week = statement.J(weekColumn),
                            version = statement.getLong(versionColumn).toInt()
                        )
                    } else {
                        null
                    }
                } finally {
                    statement.close()
                }
            }

            4 -> {
                val connection = db as a_2
                // Newest suggestion first. key is backquoted as a column name. No match gives an
                // empty list.
                val statement = connection.W("select text from suggestion where `key` = ? order by lastTime desc")
                try {
                    statement.x(1, argument)
                    val list = ArrayList<String>()
                    while (statement.step()) {
                        list.add(statement.J(0))
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            5 -> {
                val connection = db as a_2
                // The second placeholder is the row limit. With 5 there, at most the five newest
                // lastTime values come back, newest first. Rows with equal lastTime have no
                // defined order among themselves.
                val statement = connection.W("select lastTime from suggestion where `key` = ? order by lastTime desc limit ?")
                try {
                    statement.x(1, argument)
                    statement.b(2, 5)
                    val list = ArrayList<Long>()
                    while (statement.step()) {
                        list.add(statement.getLong(0))
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            6 -> {
                val connection = db as a_2
                // Same statement and row mapping as branch 12. A change to one should be made in
                // the other, or the two ids will start returning different lists. The backquotes
                // are needed because order is an SQL keyword.
                val statement = connection.W("select * from ChannelCD where setUUID = ? order by `order`")
                try {
                    statement.x(1, argument)
                    val idColumn = f_2.s(statement, "id")
                    val nameColumn = f_2.s(statement, "name")
                    val numberColumn = f_2.s(statement, "number")
                    val orderColumn = f_2.s(statement, "order")
                    val setUUIDColumn = f_2.s(statement, "setUUID")
                    val timeshiftColumn = f_2.s(statement, "timeshift")
                    val userNameColumn = f_2.s(statement, "userName")
                    val uuidColumn = f_2.s(statement, "uuid")
                    val list = ArrayList<ChannelEntity>()
                    while (statement.step()) {
                        list.add(
                            ChannelEntity(
                                id = statement.J(idColumn),
                                name = statement.J(nameColumn),
                                number = statement.getLong(numberColumn).toInt(),
                                order = statement.getLong(orderColumn).toInt(),
                                setUUID = statement.J(setUUIDColumn),
                                timeshift = statement.getLong(timeshiftColumn).toInt(),
                                userName = if (statement.isNull(userNameColumn)) null else statement.J(userNameColumn),
                                uuid = statement.J(uuidColumn)
                            )
                        )
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            7 -> {
                val connection = db as a_2
                val statement = connection.W("delete from TagCD where uuid = ?")
                try {
                    statement.x(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                // The explicit Unit makes the branch return Unit rather than the value of the try
                // block. Deleting a uuid that matches no row changes nothing and is not an error.
                Unit
            }

            8 -> {
                val connection = db as a_2
                val statement = connection.W("select * from ReminderCD where programId = ?")
                try {
                    statement.x(1, argument)
                    val programIdColumn = f_2.s(statement, "programId")
                    val nameColumn = f_2.s(statement, "name")
                    val startColumn = f_2.s(statement, "start")
                    val stopColumn = f_2.s(statement, "stop")
                    val channelIdColumn = f_2.s(statement, "channelId")
                    val timeshiftColumn = f_2.s(statement, "timeshift")
                    val channelBothIdColumn = f_2.s(statement, "channelBothId")
                    val channelUUIDColumn = f_2.s(statement, "channelUUID")
                    val channelNumberColumn = f_2.s(statement, "channelNumber")
                    val channelNameColumn = f_2.s(statement, "channelName")
                    val uuidColumn = f_2.s(statement, "uuid")
                    val isActiveColumn = f_2.s(statement, "isActive")
                    val isWrongColumn = f_2.s(statement, "isWrong")
                    val weekColumn = f_2.s(statement, "week")
                    val versionColumn = f_2.s(statement, "version")
                    val actorsColumn = f_2.s(statement, "actors")
                    val ageColumn = f_2.s(statement, "age")
                    val categoryColumn = f_2.s(statement, "category")
                    val countryColumn = f_2.s(statement, "country")
                    val descColumn = f_2.s(statement, "desc")
                    val directorsColumn = f_2.s(statement, "directors")
                    val genresColumn = f_2.s(statement, "genres")
                    val imagesColumn = f_2.s(statement, "images")
                    val imdbRatingColumn = f_2.s(statement, "imdbRating")
                    val imdbURLColumn = f_2.s(statement, "imdbURL")
                    val isLiveColumn = f_2.s(statement, "isLive")
                    val isPremierColumn = f_2.s(statement, "isPremier")
                    val kpRatingColumn = f_2.s(statement, "kpRating")
                    val kpURLColumn = f_2.s(statement, "kpURL")
                    val subTitleColumn = f_2.s(statement, "subTitle")
                    val yearColumn = f_2.s(statement, "year")
                    val presentersColumn = f_2.s(statement, "presenters")
                    // Only the first matching reminder is mapped, and no match gives null. The
                    // query has no ORDER BY, so if several rows share a programId, which one comes
                    // first is unspecified.
                    if (statement.step()) {
                        // Unlike the program queries, week and version are nullable here, and
                        // version is read as text rather than as an integer.
                        ReminderCD(
                            programId = statement.J(programIdColumn),
                            name = statement.J(nameColumn),
                            start = statement.getLong(startColumn),
                            stop = statement.getLong(stopColumn),
                            channelId = statement.J(channelIdColumn),
                            timeshift = statement.getLong(timeshiftColumn).toInt(),
                            channelBothId = statement.J(channelBothIdColumn),
                            channelUUID = statement.J(channelUUIDColumn),
                            channelNumber = statement.getLong(channelNumberColumn).toInt(),
                            channelName = statement.J(channelNameColumn),
                            uuid = statement.J(uuidColumn),
                            isActive = statement.getLong(isActiveColumn).toInt() != 0,
                            isWrong = statement.getLong(isWrongColumn).toInt() != 0,
                            week = if (statement.isNull(weekColumn)) null else statement.J(weekColumn),
                            version = if (statement.isNull(versionColumn)) null else
                                statement.J(versionColumn),
                            actors = if (statement.isNull(actorsColumn)) null else statement.J(actorsColumn),
                            age = if (statement.isNull(ageColumn)) null else statement.J(ageColumn),
                            category = if (statement.isNull(categoryColumn)) null else
                                statement.J(categoryColumn),
                            country = if (statement.isNull(countryColumn)) null else statement.J(countryColumn),
                            desc = if (statement.isNull(descColumn)) null else statement.J(descColumn),
                            directors = if (statement.isNull(directorsColumn)) null else statement.J(directorsColumn),
                            genres = if (statement.isNull(genresColumn)) null else statement.J(genresColumn),
                            images = if (statement.isNull(imagesColumn)) null else statement.J(imagesColumn),
                            imdbRating = if (statement.isNull(imdbRatingColumn)) null else
                                statement.J(imdbRatingColumn),
                            imdbURL = if (statement.isNull(imdbURLColumn)) null else statement.J(imdbURLColumn),
                            isLive = statement.getLong(isLiveColumn).toInt() != 0,
                            isPremier = statement.getLong(isPremierColumn).toInt() != 0,
                            kpRating = if (statement.isNull(kpRatingColumn)) null else statement.J(kpRatingColumn),
                            kpURL = if (statement.isNull(kpURLColumn)) null else statement.J(kpURLColumn),
                            subTitle = if (statement.isNull(subTitleColumn)) null else statement.J(subTitleColumn),
                            year = if (statement.isNull(yearColumn)) null else statement.J(yearColumn),
                            presenters = if (statement.isNull(presentersColumn)) null else
                                statement.J(presentersColumn)
                        )
                    } else {
                        null
                    }
                } finally {
                    statement.close()
                }
            }

            9 -> {
                val connection = db as a_2
                val statement = connection.W("delete from ChannelCD where uuid = ?")
                try {
                    statement.x(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }

            10 -> {
                val connection = db as a_2
                val statement = connection.W("select * from ChannelCD where uuid = ?")
                try {
                    statement.x(1, argument)
                    val idColumn = f_2.s(statement, "id")
                    val nameColumn = f_2.s(statement, "name")
                    val numberColumn = f_2.s(statement, "number")
                    val orderColumn = f_2.s(statement, "order")
                    val setUUIDColumn = f_2.s(statement, "setUUID")
                    val timeshiftColumn = f_2.s(statement, "timeshift")
                    val userNameColumn = f_2.s(statement, "userName")
                    val uuidColumn = f_2.s(statement, "uuid")
                    // Only the first row is mapped, and an unknown uuid gives null.
                    if (statement.step()) {
                        ChannelEntity(
                            id = statement.J(idColumn),
                            name = statement.J(nameColumn),
                            number = statement.getLong(numberColumn).toInt(),
                            order = statement.getLong(orderColumn).toInt(),
                            setUUID = statement.J(setUUIDColumn),
                            timeshift = statement.getLong(timeshiftColumn).toInt(),
                            userName = if (statement.isNull(userNameColumn)) null else statement.J(userNameColumn),
                            uuid = statement.J(uuidColumn)
                        )
                    } else {
                        null
                    }
                } finally {
                    statement.close()
                }
            }

            11 -> {
                val connection = db as a_2
                // There is no ORDER BY, so the list order is whatever SQLite returns. A channel
                // without reminders gives an empty list.
                val statement = connection.W("select * from ReminderCD where channelUUID = ?")
                try {
                    statement.x(1, argument)
                    val programIdColumn = f_2.s(statement, "programId")
                    val nameColumn = f_2.s(statement, "name")
                    val startColumn = f_2.s(statement, "start")
                    val stopColumn = f_2.s(statement, "stop")
                    val channelIdColumn = f_2.s(statement, "channelId")
                    val timeshiftColumn = f_2.s(statement, "timeshift")
                    val channelBothIdColumn = f_2.s(statement, "channelBothId")
                    val channelUUIDColumn = f_2.s(statement, "channelUUID")
                    val channelNumberColumn = f_2.s(statement, "channelNumber")
                    val channelNameColumn = f_2.s(statement, "channelName")
                    val uuidColumn = f_2.s(statement, "uuid")
                    val isActiveColumn = f_2.s(statement, "isActive")
                    val isWrongColumn = f_2.s(statement, "isWrong")
                    val weekColumn = f_2.s(statement, "week")
                    val versionColumn = f_2.s(statement, "version")
                    val actorsColumn = f_2.s(statement, "actors")
                    val ageColumn = f_2.s(statement, "age")
                    val categoryColumn = f_2.s(statement, "category")
                    val countryColumn = f_2.s(statement, "country")
                    val descColumn = f_2.s(statement, "desc")
                    val directorsColumn = f_2.s(statement, "directors")
                    val genresColumn = f_2.s(statement, "genres")
                    val imagesColumn = f_2.s(statement, "images")
                    val imdbRatingColumn = f_2.s(statement, "imdbRating")
                    val imdbURLColumn = f_2.s(statement, "imdbURL")
                    val isLiveColumn = f_2.s(statement, "isLive")
                    val isPremierColumn = f_2.s(statement, "isPremier")
                    val kpRatingColumn = f_2.s(statement, "kpRating")
                    val kpURLColumn = f_2.s(statement, "kpURL")
                    val subTitleColumn = f_2.s(statement, "subTitle")
                    val yearColumn = f_2.s(statement, "year")
                    val presentersColumn = f_2.s(statement, "presenters")
                    val list = ArrayList<ReminderCD>()
                    while (statement.step()) {
                        list.add(
                            ReminderCD(
                                programId = statement.J(programIdColumn),
                                name = statement.J(nameColumn),
                                start = statement.getLong(startColumn),
                                stop = statement.getLong(stopColumn),
                                channelId = statement.J(channelIdColumn),
                                timeshift = statement.getLong(timeshiftColumn).toInt(),
                                channelBothId = statement.J(channelBothIdColumn),
                                channelUUID = statement.J(channelUUIDColumn),
                                channelNumber = statement.getLong(channelNumberColumn).toInt(),
                                channelName = statement.J(channelNameColumn),
                                uuid = statement.J(uuidColumn),
                                isActive = statement.getLong(isActiveColumn).toInt() != 0,
                                isWrong = statement.getLong(isWrongColumn).toInt() != 0,
                                week = if (statement.isNull(weekColumn)) null else statement.J(weekColumn),
                                version = if (statement.isNull(versionColumn)) null else
                                    statement.J(versionColumn),
                                actors = if (statement.isNull(actorsColumn)) null else statement.J(actorsColumn),
                                age = if (statement.isNull(ageColumn)) null else statement.J(ageColumn),
                                category = if (statement.isNull(categoryColumn)) null else
                                    statement.J(categoryColumn),
                                country = if (statement.isNull(countryColumn)) null else statement.J(countryColumn),
                                desc = if (statement.isNull(descColumn)) null else statement.J(descColumn),
                                directors = if (statement.isNull(directorsColumn)) null else statement.J(directorsColumn),
                                genres = if (statement.isNull(genresColumn)) null else statement.J(genresColumn),
                                images = if (statement.isNull(imagesColumn)) null else statement.J(imagesColumn),
                                imdbRating = if (statement.isNull(imdbRatingColumn)) null else
                                    statement.J(imdbRatingColumn),
                                imdbURL = if (statement.isNull(imdbURLColumn)) null else statement.J(imdbURLColumn),
                                isLive = statement.getLong(isLiveColumn).toInt() != 0,
                                isPremier = statement.getLong(isPremierColumn).toInt() != 0,
                                kpRating = if (statement.isNull(kpRatingColumn)) null else statement.J(kpRatingColumn),
                                kpURL = if (statement.isNull(kpURLColumn)) null else statement.J(kpURLColumn),
                                subTitle = if (statement.isNull(subTitleColumn)) null else statement.J(subTitleColumn),
                                year = if (statement.isNull(yearColumn)) null else statement.J(yearColumn),
                                presenters = if (statement.isNull(presentersColumn)) null else
                                    statement.J(presentersColumn)
                            )
                        )
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            12 -> {
                val connection = db as a_2
                // Same statement and mapping as branch 6.
                val statement = connection.W("select * from ChannelCD where setUUID = ? order by `order`")
                try {
                    statement.x(1, argument)
                    val idColumn = f_2.s(statement, "id")
                    val nameColumn = f_2.s(statement, "name")
                    val numberColumn = f_2.s(statement, "number")
                    val orderColumn = f_2.s(statement, "order")
                    val setUUIDColumn = f_2.s(statement, "setUUID")
                    val timeshiftColumn = f_2.s(statement, "timeshift")
                    val userNameColumn = f_2.s(statement, "userName")
                    val uuidColumn = f_2.s(statement, "uuid")
                    val list = ArrayList<ChannelEntity>()
                    while (statement.step()) {
                        list.add(
                            ChannelEntity(
                                id = statement.J(idColumn),
                                name = statement.J(nameColumn),
                                number = statement.getLong(numberColumn).toInt(),
                                order = statement.getLong(orderColumn).toInt(),
                                setUUID = statement.J(setUUIDColumn),
                                timeshift = statement.getLong(timeshiftColumn).toInt(),
                                userName = if (statement.isNull(userNameColumn)) null else statement.J(userNameColumn),
                                uuid = statement.J(uuidColumn)
                            )
                        )
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            13 -> {
                val connection = db as a_2
                val statement = connection.W("delete from ChannelSetCD where uuid = ?")
                try {
                    statement.x(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }

            14 -> {
                val connection = db as a_2
                // Deletes every channel belonging to the set. Branch 13 deletes the set row
                // itself, and neither branch removes what the other does.
                val statement = connection.W("delete from ChannelCD where setUUID = ?")
                try {
                    statement.x(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }

            15 -> {
                val connection = db as a_2
                // Removes every ChannelServer row whose version differs from the argument, leaving
                // only rows of that version. If no row carries it, the table ends up empty.
                val statement = connection.W("delete from ChannelServer where version != ?")
                try {
                    statement.x(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }

            16 -> {
                val connection = db as a_2
                // Same rule for Provider: only rows whose version equals the argument survive.
                val statement = connection.W("delete from Provider where version != ?")
                try {
                    statement.x(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }

            17 -> {
                (db as x0.a_2).d(DatabaseExecutor.I("channels_icons_version"), argument)
                Unit
            }

            // The db here is an aa.i, not a connection. The result is true only when its b equals
            // the argument. Kotlin's == calls equals and gives false for a null b.
            18 -> {
                (db as aa.i<*, *>).b == argument
            }

            // Same store type and Unit result as branch 17, under a different key.
            19 -> {
                (db as x0.a_2).d(DatabaseExecutor.I("last_channel_uuid"), argument)
                Unit
            }

            20 -> {
                val connection = db as a_2
                // An aggregate without GROUP BY always yields exactly one row, so the answer is
                // the 0 or 1 produced by COUNT(*)>0.
                val statement = connection.W("SELECT COUNT(*)>0 FROM dependency WHERE prerequisite_id=?")
                try {
                    statement.x(1, argument)
                    if (statement.step()) statement.getLong(0).toInt() != 0 else false
                } finally {
                    statement.close()
                }
            }

            21 -> {
                val connection = db as a_2
                // Returns the ids of works that list the argument as a prerequisite, or an empty
                // list when none do.
                val statement = connection.W("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
                try {
                    statement.x(1, argument)
                    val list = ArrayList<String>()
                    while (statement.step()) {
                        list.add(statement.J(0))
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            22 -> {
                val connection = db as a_2
                // COUNT(*)=0 is true when the work has no prerequisite whose workspec state is
                // anything other than 2. A work_spec_id with no dependency rows at all also yields
                // true.
                val statement = connection.W("SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND " +
                            "prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)")
                try {
                    statement.x(1, argument)
                    if (statement.step()) statement.getLong(0).toInt() != 0 else false
                } finally {
                    statement.close()
                }
            }

            23 -> {
                val connection = db as a_2
                val statement = connection.W("SELECT long_value FROM Preference where `key`=?")
                try {
                    statement.x(1, argument)
                    // No Preference row for the key and a row whose long_value is NULL both give
                    // null.
                    if (statement.step() && !statement.isNull(0)) {
                        statement.getLong(0)
                    } else {
                        null
                    }
                } finally {
                    statement.close()
                }
            }

            24 -> {
                val connection = db as a_2
                // Removes every SystemIdInfo row for this work spec. None existing is not an
                // error.
                val statement = connection.W("DELETE FROM SystemIdInfo where work_spec_id=?")
                try {
                    statement.x(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }
            25 -> {
                val connection = db as a_2
                // All names attached to the work spec, with no defined order. Empty when it has
                // none.
                val statement = connection.W("SELECT name FROM workname WHERE work_spec_id=?")
                try {
                    statement.x(1, argument)
                    val list = ArrayList<String>()
                    while (statement.step()) {
                        list.add(statement.J(0))
                    }
                    list
                } finally {
                    statement.close()
                }
            }

            26 -> {
                val connection = db as a_2
                // Removes every WorkProgress row for this work spec.
                val statement = connection.W("DELETE from WorkProgress where work_spec_id=?")
                try {
                    statement.x(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }

            27 -> {
                val connection = db as a_2
                val statement = connection.W("SELECT * FROM workspec WHERE id=?")
                try {
                    statement.x(1, argument)
                    val idColumn = f_2.s(statement, "id")
                    val stateColumn = f_2.s(statement, "state")
                    val workerClassNameColumn = f_2.s(statement, "worker_class_name")
                    val inputMergerClassNameColumn = f_2.s(statement, "input_merger_class_name")
                    val inputColumn = f_2.s(statement, "input")
                    val outputColumn = f_2.s(statement, "output")
                    val initialDelayColumn = f_2.s(statement, "initial_delay")
                    val intervalDurationColumn = f_2.s(statement, "interval_duration")
                    val flexDurationColumn = f_2.s(statement, "flex_duration")
                    val runAttemptCountColumn = f_2.s(statement, "run_attempt_count")
                    val backoffPolicyColumn = f_2.s(statement, "backoff_policy")
                    val backoffDelayDurationColumn = f_2.s(statement, "backoff_delay_duration")
                    val lastEnqueueTimeColumn = f_2.s(statement, "last_enqueue_time")
                    val minimumRetentionDurationColumn = f_2.s(statement, "minimum_retention_duration")
                    val scheduleRequestedAtColumn = f_2.s(statement, "schedule_requested_at")
                    val runInForegroundColumn = f_2.s(statement, "run_in_foreground")
                    val outOfQuotaPolicyColumn = f_2.s(statement, "out_of_quota_policy")
                    val periodCountColumn = f_2.s(statement, "period_count")
                    val generationColumn = f_2.s(statement, "generation")
                    val nextScheduleTimeOverrideColumn = f_2.s(statement, "next_schedule_time_override")
                    val nextScheduleTimeOverrideGenerationColumn = f_2.s(statement, "next_schedule_time_override_generation")
                    val stopReasonColumn = f_2.s(statement, "stop_reason")
                    val traceTagColumn = f_2.s(statement, "trace_tag")
                    val backoffOnSystemInterruptionsColumn = f_2.s(statement, "backoff_on_system_interruptions")
                    val requiredNetworkTypeColumn = f_2.s(statement, "required_network_type")
                    val requiredNetworkRequestColumn = f_2.s(statement, "required_network_request")
                    val requiresChargingColumn = f_2.s(statement, "requires_charging")
                    val requiresDeviceIdleColumn = f_2.s(statement, "requires_device_idle")
                    val requiresBatteryNotLowColumn = f_2.s(statement, "requires_battery_not_low")
                    val requiresStorageNotLowColumn = f_2.s(statement, "requires_storage_not_low")
                    val triggerContentUpdateDelayColumn = f_2.s(statement, "trigger_content_update_delay")
                    val triggerMaxContentDelayColumn = f_2.s(statement, "trigger_max_content_delay")
                    val contentUriTriggersColumn = f_2.s(statement, "content_uri_triggers")
                    // Only the first row is mapped, and an unknown id gives null.
                    if (statement.step()) {
                        val id = statement.J(idColumn)
                        val state = f_2.B(statement.getLong(stateColumn).toInt())
                        val workerClassName = statement.J(workerClassNameColumn)
                        val inputMergerClassName = statement.J(inputMergerClassNameColumn)
                        val input = t1.y_2.l(statement.getBlob(inputColumn))
                        val output = t1.y_2.l(statement.getBlob(outputColumn))
                        val initialDelay = statement.getLong(initialDelayColumn)
                        val intervalDuration = statement.getLong(intervalDurationColumn)
                        val flexDuration = statement.getLong(flexDurationColumn)
                        // toInt() keeps the low 32 bits, so a stored value outside the Int range
                        // wraps instead of failing. The same applies to every getLong().toInt() in
                        // this class.
                        val runAttemptCount = statement.getLong(runAttemptCountColumn).toInt()
                        val backoffPolicy = f_2.y(statement.getLong(backoffPolicyColumn).toInt())
                        val backoffDelayDuration = statement.getLong(backoffDelayDurationColumn)
                        val lastEnqueueTime = statement.getLong(lastEnqueueTimeColumn)
                        val minimumRetentionDuration = statement.getLong(minimumRetentionDurationColumn)
                        val scheduleRequestedAt = statement.getLong(scheduleRequestedAtColumn)
                        val runInForeground = statement.getLong(runInForegroundColumn).toInt() != 0
                        val outOfQuotaPolicy = f_2.A(statement.getLong(outOfQuotaPolicyColumn).toInt())
                        val periodCount = statement.getLong(periodCountColumn).toInt()
                        val generation = statement.getLong(generationColumn).toInt()
                        val nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideColumn)
                        val nextScheduleTimeOverrideGeneration =
                            statement.getLong(nextScheduleTimeOverrideGenerationColumn).toInt()
                        val stopReason = statement.getLong(stopReasonColumn).toInt()
                        // trace_tag and backoff_on_system_interruptions are the only columns in
                        // this branch read with a NULL check. Every other column is read as
                        // non-null.
                        val traceTag = if (statement.isNull(traceTagColumn)) null else statement.J(traceTagColumn)
                        // NULL is kept as null rather than false, so an unset value stays distinct
                        // from a stored 0.
                        val backoffOnSystemInterruptions = if (statement.isNull(backoffOnSystemInterruptionsColumn)) null else
                            statement.getLong(backoffOnSystemInterruptionsColumn).toInt() != 0
                        val requiredNetworkType = f_2.z(statement.getLong(requiredNetworkTypeColumn).toInt())
                        val requiredNetworkRequest = f_2.S(statement.getBlob(requiredNetworkRequestColumn))
                        val requiresCharging = statement.getLong(requiresChargingColumn).toInt() != 0
                        val requiresDeviceIdle = statement.getLong(requiresDeviceIdleColumn).toInt() != 0
                        val requiresBatteryNotLow = statement.getLong(requiresBatteryNotLowColumn).toInt() != 0
                        val requiresStorageNotLow = statement.getLong(requiresStorageNotLowColumn).toInt() != 0
                        val contentTriggerUpdateDelayMillis = statement.getLong(triggerContentUpdateDelayColumn)
                        val contentTriggerMaxDelayMillis = statement.getLong(triggerMaxContentDelayColumn)
                        val contentUriTriggers = f_2.d(statement.getBlob(contentUriTriggersColumn))
                        // The constraint object is built from the required_* and trigger columns
                        // first, because the work spec takes it as a single argument.
                        val constraints = p2.e_2(
                            requiredNetworkRequest,
                            requiredNetworkType,
                            requiresCharging,
                            requiresDeviceIdle,
                            requiresBatteryNotLow,
                            requiresStorageNotLow,
                            contentTriggerUpdateDelayMillis,
                            contentTriggerMaxDelayMillis,
                            contentUriTriggers
                        )
                        // All arguments are positional, so their order must match the
                        // constructor's parameter order exactly. Several neighbours share a type
                        // (Long durations and times, Int counts), so a swap would still compile
                        // and silently move values.
                        x2.m_2(
                            id,
                            state,
                            workerClassName,
                            inputMergerClassName,
                            input,
                            output,
                            initialDelay,
                            intervalDuration,
                            flexDuration,
                            constraints,
                            runAttemptCount,
                            backoffPolicy,
                            backoffDelayDuration,
                            lastEnqueueTime,
                            minimumRetentionDuration,
                            scheduleRequestedAt,
                            runInForeground,
                            outOfQuotaPolicy,
                            periodCount,
                            generation,
                            nextScheduleTimeOverride,
                            nextScheduleTimeOverrideGeneration,
                            stopReason,
                            traceTag,
                            backoffOnSystemInterruptions
                        )
                    } else {
                        null
                    }
                } finally {
                    statement.close()
                }
            }

            28 -> {
                val connection = db as a_2
                val statement = connection.W("SELECT state FROM workspec WHERE id=?")
                try {
                    statement.x(1, argument)
                    if (statement.step()) {
                        // A missing row and a NULL state both come out as null, so callers cannot
                        // tell them apart.
                        val state = if (statement.isNull(0)) null else statement.getLong(0).toInt()
                        if (state != null) f_2.B(state) else null
                    } else {
                        null
                    }
                } finally {
                    statement.close()
                }
            }
            else -> {
                val connection = db as a_2
                // This is the fallback for every unmatched queryId. It returns the ids of workspec
                // rows whose state is not 2, 3 or 5 and that carry the argument as one of their
                // names in workname. The IN subquery makes each id appear at most once, even if
                // that name is listed several times for it.
                val statement = connection.W("SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND " +
                            "id IN (SELECT work_spec_id FROM workname WHERE name=?)")
                try {
                    statement.x(1, argument)
                    val list = ArrayList<String>()
                    while (statement.step()) {
                        list.add(statement.J(0))
                    }
                    list
                } finally {
                    statement.close()
                }
            }
        }
}
