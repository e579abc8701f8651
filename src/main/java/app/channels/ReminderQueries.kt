/*
 * Turns one fixed choice, queryIndex, into a single database read or preference write, so an
 * instance can be passed anywhere a one-argument function is expected. Indices 0 to 10 cast the
 * argument to an SQLiteConnection and prepare one select on ReminderCD. Each binds nowMillis as
 * its only parameter, steps through the rows to build Longs, Ints or ReminderCD objects, and
 * closes the statement in a finally block before the result leaves. Indices 11 to 13 instead store
 * a value derived from nowMillis under a named Long key in the MutablePreferences they receive.
 * Nothing is cached between calls, and the two constructor values are the only state.
 */
package app.channels

import app.model.ReminderCD
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Runs one of several Room queries on ReminderCD or workspec, or writes a timestamp
 * into the preferences, chosen by [queryIndex]. [nowMillis] is the time bound or value used.
 */
class ReminderQueries(@JvmField val queryIndex: Int, @JvmField val nowMillis: Long) : (Any?) -> Any? {
    /**
     * Runs the query or preference write chosen by queryIndex and returns its result as Any?, so
     * callers must cast it themselves. Indices 0, 5 and 7 return List<Long>. Indices 1, 2, 4 and 8
     * return List<ReminderCD>. Indices 3 and 10 return Int, 6 returns Long?, 9 returns Int?, and
     * 11 to 13 return Unit. Any other index throws. The arg must match the branch:
     * indices 11 to 13 cast it to MutablePreferences and all others to SQLiteConnection, and a mismatch throws
     * ClassCastException before any statement is opened.
     */
    override fun invoke(arg: Any?): Any? {
        // Only 0 to 13 have their own branch.
        when (queryIndex) {
            // Index 0 returns the distinct start times of rows that are active, not flagged wrong
            // and whose stop is still after nowMillis, in ascending order. Because the filter is
            // on stop, a reminder already running is included: with nowMillis 200, a row with
            // start 100 and stop 400 contributes 100, which index 5 would leave out. Distinct
            // merges equal starts, so starts 300, 300 and 500 give [300, 500].
            0 -> {
                // The cast runs before prepare, so a wrong argument type throws ClassCastException
                // without touching the database. The connection stays with the caller and is never
                // closed here.
                val _connection = arg as SQLiteConnection
                // isActive = 1 and isWrong = 0 compare the stored integers exactly. A flag stored
                // as 2 therefore fails the first test, even though the row mapping in the full-row
                // branches would read that same value as true.
                val _stmt: SQLiteStatement = _connection.prepare("select distinct start from ReminderCD where stop > ? and isActive = 1 and isWrong = 0 order by start")
                // The try begins right after prepare, so every later path, including a throw from
                // bindLong or step, reaches close in the finally.
                try {
                    // SQLite numbers parameters from 1, so position 1 binds the single placeholder
                    // in the statement.
                    _stmt.bindLong(1, nowMillis)
                    // The list exists before the loop, so a query that matches nothing still
                    // returns an empty list rather than null. Callers receive it as Any? and must
                    // cast it back to List<Long>.
                    val _result: MutableList<Long> = mutableListOf()
                    // step returns true while a row is available and false once the result set is
                    // exhausted. The loop body therefore runs exactly once per matching row.
                    while (_stmt.step()) {
                        val _item: Long
                        // Column 0 is the only selected column, start. The trailing toLong leaves
                        // the value unchanged because getLong already returns a Long.
                        _item = _stmt.getLong(0).toLong()
                        _result.add(_item)
                    }
                    // Returning from inside the try still runs the finally, so the statement is
                    // closed before the caller sees the list.
                    return _result
                } finally {
                    // Closing releases only the prepared statement. The connection it came from
                    // stays open for the caller's later use.
                    _stmt.close()
                }
            }
            // Index 1 returns every row whose stop is strictly before nowMillis. It has no
            // isActive or isWrong filter and no ordering, so row order is whatever SQLite
            // produces. A row whose stop equals nowMillis is left out here and also by the stop >
            // ? branches: with nowMillis 1000, a row with stop 1000 appears in neither index 1 nor
            // index 2.
            1 -> {
                val _connection = arg as SQLiteConnection
                // A row whose stop is NULL fails both stop < ? and stop > ?, because comparisons
                // with NULL are not true in SQL. Such a row is never returned by any branch that
                // filters on stop.
                val _stmt: SQLiteStatement = _connection.prepare("select * from ReminderCD where stop < ?")
                try {
                    // _argIndex is assigned once and stays 1, because the statement has exactly
                    // one placeholder.
                    var _argIndex = 1
                    _stmt.bindLong(_argIndex, nowMillis)
                    // All 32 column positions are resolved by name once, before the first step.
                    // The loop then reads by position and does not depend on the table's column
                    // order. getColumnIndexOrThrow throws if a name is absent from the result, so
                    // a schema mismatch surfaces before any row is read.
                    val _columnIndexOfProgramId: Int = getColumnIndexOrThrow(_stmt, "programId")
                    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                    val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
                    val _columnIndexOfStop: Int = getColumnIndexOrThrow(_stmt, "stop")
                    val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                    val _columnIndexOfTimeshift: Int = getColumnIndexOrThrow(_stmt, "timeshift")
                    val _columnIndexOfChannelBothId: Int = getColumnIndexOrThrow(_stmt, "channelBothId")
                    val _columnIndexOfChannelUUID: Int = getColumnIndexOrThrow(_stmt, "channelUUID")
                    val _columnIndexOfChannelNumber: Int = getColumnIndexOrThrow(_stmt, "channelNumber")
                    val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
                    val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
                    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
                    val _columnIndexOfIsWrong: Int = getColumnIndexOrThrow(_stmt, "isWrong")
                    val _columnIndexOfWeek: Int = getColumnIndexOrThrow(_stmt, "week")
                    val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
                    val _columnIndexOfActors: Int = getColumnIndexOrThrow(_stmt, "actors")
                    val _columnIndexOfAge: Int = getColumnIndexOrThrow(_stmt, "age")
                    val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                    val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
                    val _columnIndexOfDesc: Int = getColumnIndexOrThrow(_stmt, "desc")
                    val _columnIndexOfDirectors: Int = getColumnIndexOrThrow(_stmt, "directors")
                    val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
                    val _columnIndexOfImages: Int = getColumnIndexOrThrow(_stmt, "images")
                    val _columnIndexOfImdbRating: Int = getColumnIndexOrThrow(_stmt, "imdbRating")
                    val _columnIndexOfImdbURL: Int = getColumnIndexOrThrow(_stmt, "imdbURL")
                    val _columnIndexOfIsLive: Int = getColumnIndexOrThrow(_stmt, "isLive")
                    val _columnIndexOfIsPremier: Int = getColumnIndexOrThrow(_stmt, "isPremier")
                    val _columnIndexOfKpRating: Int = getColumnIndexOrThrow(_stmt, "kpRating")
                    val _columnIndexOfKpURL: Int = getColumnIndexOrThrow(_stmt, "kpURL")
                    val _columnIndexOfSubTitle: Int = getColumnIndexOrThrow(_stmt, "subTitle")
                    val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
                    val _columnIndexOfPresenters: Int = getColumnIndexOrThrow(_stmt, "presenters")
                    // The list collects one ReminderCD per row and is returned as is, so the
                    // caller's cast to List<ReminderCD> must match.
                    val _result: MutableList<ReminderCD> =
                        mutableListOf()
                    // Each pass builds one new ReminderCD, reading its fields in the same order as
                    // the constructor's parameters.
                    while (_stmt.step()) {
                        val _item: ReminderCD
                        val _tmpProgramId: String
                        // The non-null String fields, programId through uuid, are read with
                        // getText and no isNull check. The mapping therefore expects these columns
                        // to hold a value in every row.
                        _tmpProgramId = _stmt.getText(_columnIndexOfProgramId)
                        val _tmpName: String
                        _tmpName = _stmt.getText(_columnIndexOfName)
                        val _tmpStart: Long
                        _tmpStart = _stmt.getLong(_columnIndexOfStart)
                        val _tmpStop: Long
                        // In this branch every stop read here is below nowMillis, because of the
                        // where clause. start and stop are full 64-bit values compared directly
                        // against the bound time, so both must use the same unit as nowMillis.
                        _tmpStop = _stmt.getLong(_columnIndexOfStop)
                        val _tmpChannelId: String
                        _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                        val _tmpTimeshift: Int
                        // toInt keeps only the low 32 bits of the stored integer. A stored
                        // 4294967297 becomes 1, and 2147483648 becomes -2147483648. Values inside
                        // the Int range pass through unchanged.
                        _tmpTimeshift = _stmt.getLong(_columnIndexOfTimeshift).toInt()
                        val _tmpChannelBothId: String
                        _tmpChannelBothId = _stmt.getText(_columnIndexOfChannelBothId)
                        val _tmpChannelUUID: String
                        _tmpChannelUUID = _stmt.getText(_columnIndexOfChannelUUID)
                        val _tmpChannelNumber: Int
                        // channelNumber is narrowed the same way as timeshift, so a value outside
                        // the Int range wraps rather than failing.
                        _tmpChannelNumber = _stmt.getLong(_columnIndexOfChannelNumber).toInt()
                        val _tmpChannelName: String
                        _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
                        val _tmpUuid: String
                        _tmpUuid = _stmt.getText(_columnIndexOfUuid)
                        val _tmpIsActive: Boolean
                        val _tmp: Int
                        // Booleans are stored as integers, and any nonzero value maps to true.
                        // Values 1, 2 and -1 all read as true, and only 0 reads as false.
                        _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                        _tmpIsActive = _tmp != 0
                        val _tmpIsWrong: Boolean
                        val _tmp_1: Int
                        // Branch 1 does not filter on isWrong, so rows with either value of this
                        // flag appear in its result.
                        _tmp_1 = _stmt.getLong(_columnIndexOfIsWrong).toInt()
                        _tmpIsWrong = _tmp_1 != 0
                        // From week onward most text fields are nullable. isNull is checked first
                        // so that a SQL NULL becomes a Kotlin null rather than being read as text.
                        val _tmpWeek: String?
                        if (_stmt.isNull(_columnIndexOfWeek)) {
                            _tmpWeek = null
                        } else {
                            _tmpWeek = _stmt.getText(_columnIndexOfWeek)
                        }
                        val _tmpVersion: String?
                        if (_stmt.isNull(_columnIndexOfVersion)) {
                            _tmpVersion = null
                        } else {
                            _tmpVersion = _stmt.getText(_columnIndexOfVersion)
                        }
                        val _tmpActors: String?
                        if (_stmt.isNull(_columnIndexOfActors)) {
                            _tmpActors = null
                        } else {
                            _tmpActors = _stmt.getText(_columnIndexOfActors)
                        }
                        val _tmpAge: String?
                        if (_stmt.isNull(_columnIndexOfAge)) {
                            _tmpAge = null
                        } else {
                            _tmpAge = _stmt.getText(_columnIndexOfAge)
                        }
                        val _tmpCategory: String?
                        if (_stmt.isNull(_columnIndexOfCategory)) {
                            _tmpCategory = null
                        } else {
                            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                        }
                        val _tmpCountry: String?
                        if (_stmt.isNull(_columnIndexOfCountry)) {
                            _tmpCountry = null
                        } else {
                            _tmpCountry = _stmt.getText(_columnIndexOfCountry)
                        }
                        val _tmpDesc: String?
                        if (_stmt.isNull(_columnIndexOfDesc)) {
                            _tmpDesc = null
                        } else {
                            _tmpDesc = _stmt.getText(_columnIndexOfDesc)
                        }
                        val _tmpDirectors: String?
                        if (_stmt.isNull(_columnIndexOfDirectors)) {
                            _tmpDirectors = null
                        } else {
                            _tmpDirectors = _stmt.getText(_columnIndexOfDirectors)
                        }
                        val _tmpGenres: String?
                        if (_stmt.isNull(_columnIndexOfGenres)) {
                            _tmpGenres = null
                        } else {
                            _tmpGenres = _stmt.getText(_columnIndexOfGenres)
                        }
                        val _tmpImages: String?
                        if (_stmt.isNull(_columnIndexOfImages)) {
                            _tmpImages = null
                        } else {
                            _tmpImages = _stmt.getText(_columnIndexOfImages)
                        }
                        val _tmpImdbRating: String?
                        if (_stmt.isNull(_columnIndexOfImdbRating)) {
                            _tmpImdbRating = null
                        } else {
                            _tmpImdbRating = _stmt.getText(_columnIndexOfImdbRating)
                        }
                        val _tmpImdbURL: String?
                        if (_stmt.isNull(_columnIndexOfImdbURL)) {
                            _tmpImdbURL = null
                        } else {
                            _tmpImdbURL = _stmt.getText(_columnIndexOfImdbURL)
                        }
                        // isLive and isPremier are not nullable. They use the same nonzero-is-true
                        // rule as isActive and isWrong.
                        val _tmpIsLive: Boolean
                        val _tmp_2: Int
                        _tmp_2 = _stmt.getLong(_columnIndexOfIsLive).toInt()
                        _tmpIsLive = _tmp_2 != 0
                        val _tmpIsPremier: Boolean
                        val _tmp_3: Int
                        _tmp_3 = _stmt.getLong(_columnIndexOfIsPremier).toInt()
                        _tmpIsPremier = _tmp_3 != 0
                        val _tmpKpRating: String?
                        if (_stmt.isNull(_columnIndexOfKpRating)) {
                            _tmpKpRating = null
                        } else {
                            _tmpKpRating = _stmt.getText(_columnIndexOfKpRating)
                        }
                        val _tmpKpURL: String?
                        if (_stmt.isNull(_columnIndexOfKpURL)) {
                            _tmpKpURL = null
                        } else {
                            _tmpKpURL = _stmt.getText(_columnIndexOfKpURL)
                        }
                        val _tmpSubTitle: String?
                        if (_stmt.isNull(_columnIndexOfSubTitle)) {
                            _tmpSubTitle = null
                        } else {
                            _tmpSubTitle = _stmt.getText(_columnIndexOfSubTitle)
                        }
                        val _tmpYear: String?
                        if (_stmt.isNull(_columnIndexOfYear)) {
                            _tmpYear = null
                        } else {
                            _tmpYear = _stmt.getText(_columnIndexOfYear)
                        }
                        val _tmpPresenters: String?
                        if (_stmt.isNull(_columnIndexOfPresenters)) {
                            _tmpPresenters = null
                        } else {
                            _tmpPresenters = _stmt.getText(_columnIndexOfPresenters)
                        }
                        // The constructor takes all 32 arguments by position, and most of them are
                        // Strings. If two adjacent String parameters were swapped in ReminderCD,
                        // this call would still compile but would put values into each other's
                        // fields. The same mapping is repeated in branches 1, 2, 4 and 8, so a
                        // change to ReminderCD needs the same edit in all four.
                        _item =
                            ReminderCD(_tmpProgramId,_tmpName,_tmpStart,_tmpStop,_tmpChannelId,_tmpTimeshift,_tmpChannelBothId,_tmpChannelUUID,_tmpChannelNumber,_tmpChannelName,_tmpUuid,_tmpIsActive,_tmpIsWrong,_tmpWeek,_tmpVersion,_tmpActors,_tmpAge,_tmpCategory,_tmpCountry,_tmpDesc,_tmpDirectors,_tmpGenres,_tmpImages,_tmpImdbRating,_tmpImdbURL,_tmpIsLive,_tmpIsPremier,_tmpKpRating,_tmpKpURL,_tmpSubTitle,_tmpYear,_tmpPresenters)
                        _result.add(_item)
                    }
                    // If no row matches, the loop never runs and an empty list is returned.
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            // Index 2 returns rows not flagged wrong whose stop is after nowMillis, ordered by
            // start. Unlike index 4 it does not require isActive = 1, so inactive reminders come
            // back too, and unlike index 1 it sorts its output. With nowMillis 500, an inactive
            // row (start 600, stop 700) and an active row (start 100, stop 900) come back as start
            // 100, then start 600.
            2 -> {
                val _connection = arg as SQLiteConnection
                // Without isActive in the where clause, this is the only full-row branch that
                // returns running inactive rows alongside active ones.
                val _stmt: SQLiteStatement = _connection.prepare("select * from ReminderCD where isWrong = 0 and stop > ? order by start")
                try {
                    var _argIndex = 1
                    _stmt.bindLong(_argIndex, nowMillis)
                    // The statement is prepared and the columns are resolved again on every call,
                    // since the instance keeps nothing beyond queryIndex and nowMillis.
                    val _columnIndexOfProgramId: Int = getColumnIndexOrThrow(_stmt, "programId")
                    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                    val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
                    val _columnIndexOfStop: Int = getColumnIndexOrThrow(_stmt, "stop")
                    val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                    val _columnIndexOfTimeshift: Int = getColumnIndexOrThrow(_stmt, "timeshift")
                    val _columnIndexOfChannelBothId: Int = getColumnIndexOrThrow(_stmt, "channelBothId")
                    val _columnIndexOfChannelUUID: Int = getColumnIndexOrThrow(_stmt, "channelUUID")
                    val _columnIndexOfChannelNumber: Int = getColumnIndexOrThrow(_stmt, "channelNumber")
                    val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
                    val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
                    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
                    val _columnIndexOfIsWrong: Int = getColumnIndexOrThrow(_stmt, "isWrong")
                    val _columnIndexOfWeek: Int = getColumnIndexOrThrow(_stmt, "week")
                    val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
                    val _columnIndexOfActors: Int = getColumnIndexOrThrow(_stmt, "actors")
                    val _columnIndexOfAge: Int = getColumnIndexOrThrow(_stmt, "age")
                    val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                    val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
                    val _columnIndexOfDesc: Int = getColumnIndexOrThrow(_stmt, "desc")
                    val _columnIndexOfDirectors: Int = getColumnIndexOrThrow(_stmt, "directors")
                    val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
                    val _columnIndexOfImages: Int = getColumnIndexOrThrow(_stmt, "images")
                    val _columnIndexOfImdbRating: Int = getColumnIndexOrThrow(_stmt, "imdbRating")
                    val _columnIndexOfImdbURL: Int = getColumnIndexOrThrow(_stmt, "imdbURL")
                    val _columnIndexOfIsLive: Int = getColumnIndexOrThrow(_stmt, "isLive")
                    val _columnIndexOfIsPremier: Int = getColumnIndexOrThrow(_stmt, "isPremier")
                    val _columnIndexOfKpRating: Int = getColumnIndexOrThrow(_stmt, "kpRating")
                    val _columnIndexOfKpURL: Int = getColumnIndexOrThrow(_stmt, "kpURL")
                    val _columnIndexOfSubTitle: Int = getColumnIndexOrThrow(_stmt, "subTitle")
                    val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
                    val _columnIndexOfPresenters: Int = getColumnIndexOrThrow(_stmt, "presenters")
                    val _result: MutableList<ReminderCD> =
                        mutableListOf()
                    // Rows arrive in non-decreasing start order because of the order by. Rows with
                    // equal starts have no defined order relative to each other.
                    while (_stmt.step()) {
                        val _item: ReminderCD
                        val _tmpProgramId: String
                        _tmpProgramId = _stmt.getText(_columnIndexOfProgramId)
                        val _tmpName: String
                        _tmpName = _stmt.getText(_columnIndexOfName)
                        val _tmpStart: Long
                        // A start read here can be earlier than nowMillis, for a row whose stop is
                        // still ahead, because the filter only bounds stop.
                        _tmpStart = _stmt.getLong(_columnIndexOfStart)
                        val _tmpStop: Long
                        // Every stop read in this branch is greater than nowMillis.
                        _tmpStop = _stmt.getLong(_columnIndexOfStop)
                        val _tmpChannelId: String
                        _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                        val _tmpTimeshift: Int
                        _tmpTimeshift = _stmt.getLong(_columnIndexOfTimeshift).toInt()
                        val _tmpChannelBothId: String
                        _tmpChannelBothId = _stmt.getText(_columnIndexOfChannelBothId)
                        val _tmpChannelUUID: String
                        _tmpChannelUUID = _stmt.getText(_columnIndexOfChannelUUID)
                        val _tmpChannelNumber: Int
                        _tmpChannelNumber = _stmt.getLong(_columnIndexOfChannelNumber).toInt()
                        val _tmpChannelName: String
                        _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
                        val _tmpUuid: String
                        _tmpUuid = _stmt.getText(_columnIndexOfUuid)
                        val _tmpIsActive: Boolean
                        val _tmp: Int
                        _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                        _tmpIsActive = _tmp != 0
                        val _tmpIsWrong: Boolean
                        val _tmp_1: Int
                        _tmp_1 = _stmt.getLong(_columnIndexOfIsWrong).toInt()
                        // isWrong is false for every row here, because the where clause keeps only
                        // isWrong = 0. isActive, read just above, can still be either value.
                        _tmpIsWrong = _tmp_1 != 0
                        val _tmpWeek: String?
                        if (_stmt.isNull(_columnIndexOfWeek)) {
                            _tmpWeek = null
                        } else {
                            _tmpWeek = _stmt.getText(_columnIndexOfWeek)
                        }
                        val _tmpVersion: String?
                        if (_stmt.isNull(_columnIndexOfVersion)) {
                            _tmpVersion = null
                        } else {
                            _tmpVersion = _stmt.getText(_columnIndexOfVersion)
                        }
                        val _tmpActors: String?
                        if (_stmt.isNull(_columnIndexOfActors)) {
                            _tmpActors = null
                        } else {
                            _tmpActors = _stmt.getText(_columnIndexOfActors)
                        }
                        val _tmpAge: String?
                        if (_stmt.isNull(_columnIndexOfAge)) {
                            _tmpAge = null
                        } else {
                            _tmpAge = _stmt.getText(_columnIndexOfAge)
                        }
                        val _tmpCategory: String?
                        if (_stmt.isNull(_columnIndexOfCategory)) {
                            _tmpCategory = null
                        } else {
                            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                        }
                        val _tmpCountry: String?
                        if (_stmt.isNull(_columnIndexOfCountry)) {
                            _tmpCountry = null
                        } else {
                            _tmpCountry = _stmt.getText(_columnIndexOfCountry)
                        }
                        val _tmpDesc: String?
                        if (_stmt.isNull(_columnIndexOfDesc)) {
                            _tmpDesc = null
                        } else {
                            _tmpDesc = _stmt.getText(_columnIndexOfDesc)
                        }
                        val _tmpDirectors: String?
                        if (_stmt.isNull(_columnIndexOfDirectors)) {
                            _tmpDirectors = null
                        } else {
                            _tmpDirectors = _stmt.getText(_columnIndexOfDirectors)
                        }
                        val _tmpGenres: String?
                        if (_stmt.isNull(_columnIndexOfGenres)) {
                            _tmpGenres = null
                        } else {
                            _tmpGenres = _stmt.getText(_columnIndexOfGenres)
                        }
                        val _tmpImages: String?
                        if (_stmt.isNull(_columnIndexOfImages)) {
                            _tmpImages = null
                        } else {
                            _tmpImages = _stmt.getText(_columnIndexOfImages)
                        }
                        val _tmpImdbRating: String?
                        if (_stmt.isNull(_columnIndexOfImdbRating)) {
                            _tmpImdbRating = null
                        } else {
                            _tmpImdbRating = _stmt.getText(_columnIndexOfImdbRating)
                        }
                        val _tmpImdbURL: String?
                        if (_stmt.isNull(_columnIndexOfImdbURL)) {
                            _tmpImdbURL = null
                        } else {
                            _tmpImdbURL = _stmt.getText(_columnIndexOfImdbURL)
                        }
                        val _tmpIsLive: Boolean
                        val _tmp_2: Int
                        _tmp_2 = _stmt.getLong(_columnIndexOfIsLive).toInt()
                        _tmpIsLive = _tmp_2 != 0
                        val _tmpIsPremier: Boolean
                        val _tmp_3: Int
                        _tmp_3 = _stmt.getLong(_columnIndexOfIsPremier).toInt()
                        _tmpIsPremier = _tmp_3 != 0
                        val _tmpKpRating: String?
                        if (_stmt.isNull(_columnIndexOfKpRating)) {
                            _tmpKpRating = null
                        } else {
                            _tmpKpRating = _stmt.getText(_columnIndexOfKpRating)
                        }
                        val _tmpKpURL: String?
                        if (_stmt.isNull(_columnIndexOfKpURL)) {
                            _tmpKpURL = null
                        } else {
                            _tmpKpURL = _stmt.getText(_columnIndexOfKpURL)
                        }
                        val _tmpSubTitle: String?
                        if (_stmt.isNull(_columnIndexOfSubTitle)) {
                            _tmpSubTitle = null
                        } else {
                            _tmpSubTitle = _stmt.getText(_columnIndexOfSubTitle)
                        }
                        val _tmpYear: String?
                        if (_stmt.isNull(_columnIndexOfYear)) {
                            _tmpYear = null
                        } else {
                            _tmpYear = _stmt.getText(_columnIndexOfYear)
                        }
                        val _tmpPresenters: String?
                        if (_stmt.isNull(_columnIndexOfPresenters)) {
                            _tmpPresenters = null
                        } else {
                            _tmpPresenters = _stmt.getText(_columnIndexOfPresenters)
                        }
                        _item =
                            ReminderCD(_tmpProgramId,_tmpName,_tmpStart,_tmpStop,_tmpChannelId,_tmpTimeshift,_tmpChannelBothId,_tmpChannelUUID,_tmpChannelNumber,_tmpChannelName,_tmpUuid,_tmpIsActive,_tmpIsWrong,_tmpWeek,_tmpVersion,_tmpActors,_tmpAge,_tmpCategory,_tmpCountry,_tmpDesc,_tmpDirectors,_tmpGenres,_tmpImages,_tmpImdbRating,_tmpImdbURL,_tmpIsLive,_tmpIsPremier,_tmpKpRating,_tmpKpURL,_tmpSubTitle,_tmpYear,_tmpPresenters)
                        _result.add(_item)
                    }
                    // Returns an empty list when nothing matches. Otherwise the list holds one
                    // object per row, in start order.
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            // Index 3 counts active, non-wrong rows that have not started yet, meaning their start
            // is strictly after nowMillis. A row running at nowMillis is not counted: with
            // nowMillis 200, a row with start 100 and stop 400 is skipped here, although index 4
            // returns it.
            3 -> {
                val _connection = arg as SQLiteConnection
                // count(programId) skips rows where programId is NULL. An aggregate without group
                // by yields exactly one row, so with no matches step still returns true and the
                // value read is 0.
                val _stmt: SQLiteStatement = _connection.prepare("select count(programId) from ReminderCD where start > ? and isActive = 1 and isWrong = 0")
                try {
                    var _argIndex = 1
                    _stmt.bindLong(_argIndex, nowMillis)
                    val _result: Int
                    // If step reports no row, 0 is returned, the same value the count itself gives
                    // when nothing matches.
                    if (_stmt.step()) {
                        val _tmp: Int
                        // toInt narrows the count. It keeps its value as long as no more than
                        // 2147483647 rows match.
                        _tmp = _stmt.getLong(0).toInt()
                        _result = _tmp
                    } else {
                        _result = 0
                    }
                    // The Int is boxed when returned as Any?, so callers cast the result to Int.
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            // Index 4 returns full rows that are active, not flagged wrong and whose stop is after
            // nowMillis, with no order by. It uses the same where clause as indices 0 and 7. For
            // unchanged data it returns as many rows as index 7 returns start times, but SQLite
            // does not promise the same order across separate statements.
            4 -> {
                val _connection = arg as SQLiteConnection
                // A row must pass all three tests. A row whose stop equals nowMillis, or whose
                // flags are stored as anything other than exactly 1 and 0, is left out.
                val _stmt: SQLiteStatement = _connection.prepare("select * from ReminderCD where stop > ? and isActive = 1 and isWrong = 0")
                try {
                    var _argIndex = 1
                    _stmt.bindLong(_argIndex, nowMillis)
                    // Resolving names here means that a missing column makes the call throw before
                    // the list is built, instead of returning partly filled objects.
                    val _columnIndexOfProgramId: Int = getColumnIndexOrThrow(_stmt, "programId")
                    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                    val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
                    val _columnIndexOfStop: Int = getColumnIndexOrThrow(_stmt, "stop")
                    val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                    val _columnIndexOfTimeshift: Int = getColumnIndexOrThrow(_stmt, "timeshift")
                    val _columnIndexOfChannelBothId: Int = getColumnIndexOrThrow(_stmt, "channelBothId")
                    val _columnIndexOfChannelUUID: Int = getColumnIndexOrThrow(_stmt, "channelUUID")
                    val _columnIndexOfChannelNumber: Int = getColumnIndexOrThrow(_stmt, "channelNumber")
                    val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
                    val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
                    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
                    val _columnIndexOfIsWrong: Int = getColumnIndexOrThrow(_stmt, "isWrong")
                    val _columnIndexOfWeek: Int = getColumnIndexOrThrow(_stmt, "week")
                    val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
                    val _columnIndexOfActors: Int = getColumnIndexOrThrow(_stmt, "actors")
                    val _columnIndexOfAge: Int = getColumnIndexOrThrow(_stmt, "age")
                    val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                    val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
                    val _columnIndexOfDesc: Int = getColumnIndexOrThrow(_stmt, "desc")
                    val _columnIndexOfDirectors: Int = getColumnIndexOrThrow(_stmt, "directors")
                    val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
                    val _columnIndexOfImages: Int = getColumnIndexOrThrow(_stmt, "images")
                    val _columnIndexOfImdbRating: Int = getColumnIndexOrThrow(_stmt, "imdbRating")
                    val _columnIndexOfImdbURL: Int = getColumnIndexOrThrow(_stmt, "imdbURL")
                    val _columnIndexOfIsLive: Int = getColumnIndexOrThrow(_stmt, "isLive")
                    val _columnIndexOfIsPremier: Int = getColumnIndexOrThrow(_stmt, "isPremier")
                    val _columnIndexOfKpRating: Int = getColumnIndexOrThrow(_stmt, "kpRating")
                    val _columnIndexOfKpURL: Int = getColumnIndexOrThrow(_stmt, "kpURL")
                    val _columnIndexOfSubTitle: Int = getColumnIndexOrThrow(_stmt, "subTitle")
                    val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
                    val _columnIndexOfPresenters: Int = getColumnIndexOrThrow(_stmt, "presenters")
                    val _result: MutableList<ReminderCD> =
                        mutableListOf()
                    // The row mapping below matches branches 1 and 2 field for field; only the SQL
                    // differs.
                    while (_stmt.step()) {
                        val _item: ReminderCD
                        val _tmpProgramId: String
                        _tmpProgramId = _stmt.getText(_columnIndexOfProgramId)
                        val _tmpName: String
                        _tmpName = _stmt.getText(_columnIndexOfName)
                        val _tmpStart: Long
                        _tmpStart = _stmt.getLong(_columnIndexOfStart)
                        val _tmpStop: Long
                        _tmpStop = _stmt.getLong(_columnIndexOfStop)
                        val _tmpChannelId: String
                        _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                        val _tmpTimeshift: Int
                        _tmpTimeshift = _stmt.getLong(_columnIndexOfTimeshift).toInt()
                        val _tmpChannelBothId: String
                        _tmpChannelBothId = _stmt.getText(_columnIndexOfChannelBothId)
                        val _tmpChannelUUID: String
                        _tmpChannelUUID = _stmt.getText(_columnIndexOfChannelUUID)
                        val _tmpChannelNumber: Int
                        _tmpChannelNumber = _stmt.getLong(_columnIndexOfChannelNumber).toInt()
                        val _tmpChannelName: String
                        _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
                        val _tmpUuid: String
                        _tmpUuid = _stmt.getText(_columnIndexOfUuid)
                        val _tmpIsActive: Boolean
                        val _tmp: Int
                        _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                        // For every row in this branch, isActive reads as true and isWrong as
                        // false, since the where clause requires isActive = 1 and isWrong = 0.
                        _tmpIsActive = _tmp != 0
                        val _tmpIsWrong: Boolean
                        val _tmp_1: Int
                        _tmp_1 = _stmt.getLong(_columnIndexOfIsWrong).toInt()
                        _tmpIsWrong = _tmp_1 != 0
                        val _tmpWeek: String?
                        if (_stmt.isNull(_columnIndexOfWeek)) {
                            _tmpWeek = null
                        } else {
                            _tmpWeek = _stmt.getText(_columnIndexOfWeek)
                        }
                        val _tmpVersion: String?
                        if (_stmt.isNull(_columnIndexOfVersion)) {
                            _tmpVersion = null
                        } else {
                            _tmpVersion = _stmt.getText(_columnIndexOfVersion)
                        }
                        val _tmpActors: String?
                        if (_stmt.isNull(_columnIndexOfActors)) {
                            _tmpActors = null
                        } else {
                            _tmpActors = _stmt.getText(_columnIndexOfActors)
                        }
                        val _tmpAge: String?
                        if (_stmt.isNull(_columnIndexOfAge)) {
                            _tmpAge = null
                        } else {
                            _tmpAge = _stmt.getText(_columnIndexOfAge)
                        }
                        val _tmpCategory: String?
                        if (_stmt.isNull(_columnIndexOfCategory)) {
                            _tmpCategory = null
                        } else {
                            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                        }
                        val _tmpCountry: String?
                        if (_stmt.isNull(_columnIndexOfCountry)) {
                            _tmpCountry = null
                        } else {
                            _tmpCountry = _stmt.getText(_columnIndexOfCountry)
                        }
                        val _tmpDesc: String?
                        if (_stmt.isNull(_columnIndexOfDesc)) {
                            _tmpDesc = null
                        } else {
                            _tmpDesc = _stmt.getText(_columnIndexOfDesc)
                        }
                        val _tmpDirectors: String?
                        if (_stmt.isNull(_columnIndexOfDirectors)) {
                            _tmpDirectors = null
                        } else {
                            _tmpDirectors = _stmt.getText(_columnIndexOfDirectors)
                        }
                        val _tmpGenres: String?
                        if (_stmt.isNull(_columnIndexOfGenres)) {
                            _tmpGenres = null
                        } else {
                            _tmpGenres = _stmt.getText(_columnIndexOfGenres)
                        }
                        val _tmpImages: String?
                        if (_stmt.isNull(_columnIndexOfImages)) {
                            _tmpImages = null
                        } else {
                            _tmpImages = _stmt.getText(_columnIndexOfImages)
                        }
                        val _tmpImdbRating: String?
                        if (_stmt.isNull(_columnIndexOfImdbRating)) {
                            _tmpImdbRating = null
                        } else {
                            _tmpImdbRating = _stmt.getText(_columnIndexOfImdbRating)
                        }
                        val _tmpImdbURL: String?
                        if (_stmt.isNull(_columnIndexOfImdbURL)) {
                            _tmpImdbURL = null
                        } else {
                            _tmpImdbURL = _stmt.getText(_columnIndexOfImdbURL)
                        }
                        val _tmpIsLive: Boolean
                        val _tmp_2: Int
                        _tmp_2 = _stmt.getLong(_columnIndexOfIsLive).toInt()
                        _tmpIsLive = _tmp_2 != 0
                        val _tmpIsPremier: Boolean
                        val _tmp_3: Int
                        _tmp_3 = _stmt.getLong(_columnIndexOfIsPremier).toInt()
                        _tmpIsPremier = _tmp_3 != 0
                        val _tmpKpRating: String?
                        if (_stmt.isNull(_columnIndexOfKpRating)) {
                            _tmpKpRating = null
                        } else {
                            _tmpKpRating = _stmt.getText(_columnIndexOfKpRating)
                        }
                        val _tmpKpURL: String?
                        if (_stmt.isNull(_columnIndexOfKpURL)) {
                            _tmpKpURL = null
                        } else {
                            _tmpKpURL = _stmt.getText(_columnIndexOfKpURL)
                        }
                        val _tmpSubTitle: String?
                        if (_stmt.isNull(_columnIndexOfSubTitle)) {
                            _tmpSubTitle = null
                        } else {
                            _tmpSubTitle = _stmt.getText(_columnIndexOfSubTitle)
                        }
                        val _tmpYear: String?
                        if (_stmt.isNull(_columnIndexOfYear)) {
                            _tmpYear = null
                        } else {
                            _tmpYear = _stmt.getText(_columnIndexOfYear)
                        }
                        val _tmpPresenters: String?
                        if (_stmt.isNull(_columnIndexOfPresenters)) {
                            _tmpPresenters = null
                        } else {
                            _tmpPresenters = _stmt.getText(_columnIndexOfPresenters)
                        }
                        _item =
                            ReminderCD(_tmpProgramId,_tmpName,_tmpStart,_tmpStop,_tmpChannelId,_tmpTimeshift,_tmpChannelBothId,_tmpChannelUUID,_tmpChannelNumber,_tmpChannelName,_tmpUuid,_tmpIsActive,_tmpIsWrong,_tmpWeek,_tmpVersion,_tmpActors,_tmpAge,_tmpCategory,_tmpCountry,_tmpDesc,_tmpDirectors,_tmpGenres,_tmpImages,_tmpImdbRating,_tmpImdbURL,_tmpIsLive,_tmpIsPremier,_tmpKpRating,_tmpKpURL,_tmpSubTitle,_tmpYear,_tmpPresenters)
                        _result.add(_item)
                    }
                    // Row order is unspecified because the query has no order by. Callers that
                    // need a sequence must sort the list themselves.
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            // Index 5 works like index 0 but filters on start instead of stop, so it lists only
            // start times still in the future. With nowMillis 200 and rows (start 100, stop 400)
            // and (start 300, stop 500), index 5 gives [300] while index 0 gives [100, 300]. A
            // start equal to nowMillis is excluded.
            5 -> {
                val _connection = arg as SQLiteConnection
                // The where clause is the same as in indices 3 and 10. Several rows with the same
                // start produce one entry here, so this list can be shorter than the count those
                // indices return.
                val _stmt: SQLiteStatement = _connection.prepare("select distinct start from ReminderCD where start > ? and isActive = 1 and isWrong = 0 order by start")
                try {
                    var _argIndex = 1
                    _stmt.bindLong(_argIndex, nowMillis)
                    // Values are added in the ascending order SQLite delivers, so the list is
                    // sorted with no duplicates.
                    val _result: MutableList<Long> = mutableListOf()
                    while (_stmt.step()) {
                        val _item: Long
                        _item = _stmt.getLong(0).toLong()
                        _result.add(_item)
                    }
                    // With no future start times, the result is an empty list.
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            // Index 6 returns the earliest stop still after nowMillis among active, non-wrong
            // rows. Ordering by stop and keeping one row yields the minimum: with nowMillis 200
            // and stops 150, 400 and 250, the result is 250.
            6 -> {
                val _connection = arg as SQLiteConnection
                // limit 1 means step runs at most once, so no list is built.
                val _stmt: SQLiteStatement = _connection.prepare("select stop from ReminderCD where stop > ? and isActive = 1 and isWrong = 0 order by stop limit 1")
                try {
                    var _argIndex = 1
                    _stmt.bindLong(_argIndex, nowMillis)
                    // An empty result gives null, so callers must treat null as "no matching row".
                    val _result: Long?
                    if (_stmt.step()) {
                        // A NULL in the stop column is also turned into null, so both cases look
                        // the same to the caller.
                        val _tmp: Long?
                        if (_stmt.isNull(0)) {
                            _tmp = null
                        } else {
                            // The stop is read as a Long and boxed to Long? when returned as Any?.
                            _tmp = _stmt.getLong(0).toLong()
                        }
                        _result = _tmp
                    } else {
                        _result = null
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            // Index 7 returns the start times of the same rows that index 4 returns, with no
            // distinct and no order by. Duplicates are kept and order follows SQLite. Two running
            // rows starting at 300 and one at 500 give three entries, such as [300, 300, 500],
            // where index 0 would give [300, 500].
            7 -> {
                val _connection = arg as SQLiteConnection
                // This where clause is identical to index 0's, so the two differ only in distinct
                // and ordering.
                val _stmt: SQLiteStatement = _connection.prepare("select start from ReminderCD where stop > ? and isActive = 1 and isWrong = 0")
                try {
                    var _argIndex = 1
                    _stmt.bindLong(_argIndex, nowMillis)
                    val _result: MutableList<Long> = mutableListOf()
                    while (_stmt.step()) {
                        val _item: Long
                        // Column 0 is start, the only column selected.
                        _item = _stmt.getLong(0).toLong()
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            // Index 8 returns full rows that are active, flagged wrong (isWrong = 1) and whose
            // stop is after nowMillis. It is the flagged counterpart of index 4 and likewise has
            // no ordering.
            8 -> {
                val _connection = arg as SQLiteConnection
                // Index 9 counts rows under this same where clause, so its number matches the
                // length of this list whenever every returned row has a programId.
                val _stmt: SQLiteStatement = _connection.prepare("select * from ReminderCD where isWrong = 1 and isActive = 1 and stop > ?")
                try {
                    var _argIndex = 1
                    _stmt.bindLong(_argIndex, nowMillis)
                    val _columnIndexOfProgramId: Int = getColumnIndexOrThrow(_stmt, "programId")
                    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                    val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
                    val _columnIndexOfStop: Int = getColumnIndexOrThrow(_stmt, "stop")
                    val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                    val _columnIndexOfTimeshift: Int = getColumnIndexOrThrow(_stmt, "timeshift")
                    val _columnIndexOfChannelBothId: Int = getColumnIndexOrThrow(_stmt, "channelBothId")
                    val _columnIndexOfChannelUUID: Int = getColumnIndexOrThrow(_stmt, "channelUUID")
                    val _columnIndexOfChannelNumber: Int = getColumnIndexOrThrow(_stmt, "channelNumber")
                    val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
                    val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
                    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
                    val _columnIndexOfIsWrong: Int = getColumnIndexOrThrow(_stmt, "isWrong")
                    val _columnIndexOfWeek: Int = getColumnIndexOrThrow(_stmt, "week")
                    val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
                    val _columnIndexOfActors: Int = getColumnIndexOrThrow(_stmt, "actors")
                    val _columnIndexOfAge: Int = getColumnIndexOrThrow(_stmt, "age")
                    val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                    val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
                    val _columnIndexOfDesc: Int = getColumnIndexOrThrow(_stmt, "desc")
                    val _columnIndexOfDirectors: Int = getColumnIndexOrThrow(_stmt, "directors")
                    val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
                    val _columnIndexOfImages: Int = getColumnIndexOrThrow(_stmt, "images")
                    val _columnIndexOfImdbRating: Int = getColumnIndexOrThrow(_stmt, "imdbRating")
                    val _columnIndexOfImdbURL: Int = getColumnIndexOrThrow(_stmt, "imdbURL")
                    val _columnIndexOfIsLive: Int = getColumnIndexOrThrow(_stmt, "isLive")
                    val _columnIndexOfIsPremier: Int = getColumnIndexOrThrow(_stmt, "isPremier")
                    val _columnIndexOfKpRating: Int = getColumnIndexOrThrow(_stmt, "kpRating")
                    val _columnIndexOfKpURL: Int = getColumnIndexOrThrow(_stmt, "kpURL")
                    val _columnIndexOfSubTitle: Int = getColumnIndexOrThrow(_stmt, "subTitle")
                    val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
                    val _columnIndexOfPresenters: Int = getColumnIndexOrThrow(_stmt, "presenters")
                    val _result: MutableList<ReminderCD> =
                        mutableListOf()
                    while (_stmt.step()) {
                        val _item: ReminderCD
                        val _tmpProgramId: String
                        _tmpProgramId = _stmt.getText(_columnIndexOfProgramId)
                        val _tmpName: String
                        _tmpName = _stmt.getText(_columnIndexOfName)
                        val _tmpStart: Long
                        _tmpStart = _stmt.getLong(_columnIndexOfStart)
                        val _tmpStop: Long
                        _tmpStop = _stmt.getLong(_columnIndexOfStop)
                        val _tmpChannelId: String
                        _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                        val _tmpTimeshift: Int
                        _tmpTimeshift = _stmt.getLong(_columnIndexOfTimeshift).toInt()
                        val _tmpChannelBothId: String
                        _tmpChannelBothId = _stmt.getText(_columnIndexOfChannelBothId)
                        val _tmpChannelUUID: String
                        _tmpChannelUUID = _stmt.getText(_columnIndexOfChannelUUID)
                        val _tmpChannelNumber: Int
                        _tmpChannelNumber = _stmt.getLong(_columnIndexOfChannelNumber).toInt()
                        val _tmpChannelName: String
                        _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
                        val _tmpUuid: String
                        _tmpUuid = _stmt.getText(_columnIndexOfUuid)
                        val _tmpIsActive: Boolean
                        val _tmp: Int
                        _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                        _tmpIsActive = _tmp != 0
                        val _tmpIsWrong: Boolean
                        val _tmp_1: Int
                        _tmp_1 = _stmt.getLong(_columnIndexOfIsWrong).toInt()
                        // Every row here reads isWrong as true and isActive as true, because the
                        // where clause requires both to be exactly 1.
                        _tmpIsWrong = _tmp_1 != 0
                        val _tmpWeek: String?
                        if (_stmt.isNull(_columnIndexOfWeek)) {
                            _tmpWeek = null
                        } else {
                            _tmpWeek = _stmt.getText(_columnIndexOfWeek)
                        }
                        val _tmpVersion: String?
                        if (_stmt.isNull(_columnIndexOfVersion)) {
                            _tmpVersion = null
                        } else {
                            _tmpVersion = _stmt.getText(_columnIndexOfVersion)
                        }
                        val _tmpActors: String?
                        if (_stmt.isNull(_columnIndexOfActors)) {
                            _tmpActors = null
                        } else {
                            _tmpActors = _stmt.getText(_columnIndexOfActors)
                        }
                        val _tmpAge: String?
                        if (_stmt.isNull(_columnIndexOfAge)) {
                            _tmpAge = null
                        } else {
                            _tmpAge = _stmt.getText(_columnIndexOfAge)
                        }
                        val _tmpCategory: String?
                        if (_stmt.isNull(_columnIndexOfCategory)) {
                            _tmpCategory = null
                        } else {
                            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                        }
                        val _tmpCountry: String?
                        if (_stmt.isNull(_columnIndexOfCountry)) {
                            _tmpCountry = null
                        } else {
                            _tmpCountry = _stmt.getText(_columnIndexOfCountry)
                        }
                        val _tmpDesc: String?
                        if (_stmt.isNull(_columnIndexOfDesc)) {
                            _tmpDesc = null
                        } else {
                            _tmpDesc = _stmt.getText(_columnIndexOfDesc)
                        }
                        val _tmpDirectors: String?
                        if (_stmt.isNull(_columnIndexOfDirectors)) {
                            _tmpDirectors = null
                        } else {
                            _tmpDirectors = _stmt.getText(_columnIndexOfDirectors)
                        }
                        val _tmpGenres: String?
                        if (_stmt.isNull(_columnIndexOfGenres)) {
                            _tmpGenres = null
                        } else {
                            _tmpGenres = _stmt.getText(_columnIndexOfGenres)
                        }
                        val _tmpImages: String?
                        if (_stmt.isNull(_columnIndexOfImages)) {
                            _tmpImages = null
                        } else {
                            _tmpImages = _stmt.getText(_columnIndexOfImages)
                        }
                        val _tmpImdbRating: String?
                        if (_stmt.isNull(_columnIndexOfImdbRating)) {
                            _tmpImdbRating = null
                        } else {
                            _tmpImdbRating = _stmt.getText(_columnIndexOfImdbRating)
                        }
                        val _tmpImdbURL: String?
                        if (_stmt.isNull(_columnIndexOfImdbURL)) {
                            _tmpImdbURL = null
                        } else {
                            _tmpImdbURL = _stmt.getText(_columnIndexOfImdbURL)
                        }
                        val _tmpIsLive: Boolean
                        val _tmp_2: Int
                        _tmp_2 = _stmt.getLong(_columnIndexOfIsLive).toInt()
                        _tmpIsLive = _tmp_2 != 0
                        val _tmpIsPremier: Boolean
                        val _tmp_3: Int
                        _tmp_3 = _stmt.getLong(_columnIndexOfIsPremier).toInt()
                        _tmpIsPremier = _tmp_3 != 0
                        val _tmpKpRating: String?
                        if (_stmt.isNull(_columnIndexOfKpRating)) {
                            _tmpKpRating = null
                        } else {
                            _tmpKpRating = _stmt.getText(_columnIndexOfKpRating)
                        }
                        val _tmpKpURL: String?
                        if (_stmt.isNull(_columnIndexOfKpURL)) {
                            _tmpKpURL = null
                        } else {
                            _tmpKpURL = _stmt.getText(_columnIndexOfKpURL)
                        }
                        val _tmpSubTitle: String?
                        if (_stmt.isNull(_columnIndexOfSubTitle)) {
                            _tmpSubTitle = null
                        } else {
                            _tmpSubTitle = _stmt.getText(_columnIndexOfSubTitle)
                        }
                        val _tmpYear: String?
                        if (_stmt.isNull(_columnIndexOfYear)) {
                            _tmpYear = null
                        } else {
                            _tmpYear = _stmt.getText(_columnIndexOfYear)
                        }
                        val _tmpPresenters: String?
                        if (_stmt.isNull(_columnIndexOfPresenters)) {
                            _tmpPresenters = null
                        } else {
                            _tmpPresenters = _stmt.getText(_columnIndexOfPresenters)
                        }
                        _item =
                            ReminderCD(_tmpProgramId,_tmpName,_tmpStart,_tmpStop,_tmpChannelId,_tmpTimeshift,_tmpChannelBothId,_tmpChannelUUID,_tmpChannelNumber,_tmpChannelName,_tmpUuid,_tmpIsActive,_tmpIsWrong,_tmpWeek,_tmpVersion,_tmpActors,_tmpAge,_tmpCategory,_tmpCountry,_tmpDesc,_tmpDirectors,_tmpGenres,_tmpImages,_tmpImdbRating,_tmpImdbURL,_tmpIsLive,_tmpIsPremier,_tmpKpRating,_tmpKpURL,_tmpSubTitle,_tmpYear,_tmpPresenters)
                        _result.add(_item)
                    }
                    // An empty list means no active, flagged reminder still has its stop ahead of
                    // nowMillis.
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            // Index 9 counts the rows index 8 returns and hands back an Int?. An aggregate always
            // yields one row and count is never NULL, so no matching rows gives 0, not null. Null
            // appears only if step finds no row.
            9 -> {
                val _connection = arg as SQLiteConnection
                // The order of the conditions in the where clause does not change which rows
                // match.
                val _stmt: SQLiteStatement = _connection.prepare("select count(programId) from ReminderCD where isWrong = 1 and isActive = 1 and stop > ?")
                try {
                    var _argIndex = 1
                    _stmt.bindLong(_argIndex, nowMillis)
                    val _result: Int?
                    if (_stmt.step()) {
                        // A NULL in column 0 would become null, but count itself never produces
                        // NULL.
                        val _tmp: Int?
                        if (_stmt.isNull(0)) {
                            _tmp = null
                        } else {
                            // The count is narrowed to Int, as in index 3.
                            _tmp = _stmt.getLong(0).toInt()
                        }
                        _result = _tmp
                    } else {
                        _result = null
                    }
                    // The Int? is returned as Any?, so callers cast the result to Int?.
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            // Index 10 runs the same statement as index 3 and returns the same Int, including 0
            // when nothing matches. With nowMillis 200 and active, non-wrong rows starting at 100,
            // 300 and 300, the result is 2.
            10 -> {
                val _connection = arg as SQLiteConnection
                // count(programId) counts rows, not distinct programs, so two rows sharing one
                // programId are counted twice.
                val _stmt: SQLiteStatement = _connection.prepare("select count(programId) from ReminderCD where start > ? and isActive = 1 and isWrong = 0")
                try {
                    var _argIndex = 1
                    _stmt.bindLong(_argIndex, nowMillis)
                    val _result: Int
                    if (_stmt.step()) {
                        val _tmp: Int
                        _tmp = _stmt.getLong(0).toInt()
                        _result = _tmp
                    } else {
                        _result = 0
                    }
                    // The result is never null, so callers can cast it to a plain Int.
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            // Index 11 stores nowMillis unchanged under a Long preference key. A later write with
            // the same key name replaces the value, and nothing is read back here.
            11 -> {
                // The cast throws ClassCastException if the argument is a connection or a
                // Preferences object that is not mutable. MutablePreferences is the type DataStore
                // passes to an edit transform.
                val prefs = arg as MutablePreferences
                // longPreferencesKey builds the key from its name on each call. Keys with the same
                // name are equal, so each call addresses the same stored entry.
                prefs[longPreferencesKey("last_ad_shown")] = nowMillis
                // Returning Unit keeps the Any? return type uniform, so callers of these indices
                // get Unit rather than the stored value.
                return Unit
            }
            // Index 12 writes a time derived from nowMillis rather than nowMillis itself. With
            // nowMillis 10000000 the stored value is 6400000. The subtraction wraps on Long, so a
            // nowMillis below Long.MIN_VALUE + 3600000 would store a large positive number.
            12 -> {
                val prefs = arg as MutablePreferences
                // stored one hour before the given time
                prefs[longPreferencesKey("first_launch_date")] = nowMillis - 3600000
                // As in index 11, only the preferences object passed in is changed, and Unit comes
                // back.
                return Unit
            }
            // Index 13 stores nowMillis unchanged under its own key name. It follows the same
            // pattern as index 11, and the two stored values are independent of each other.
            13 -> {
                val prefs = arg as MutablePreferences
                // Assigning to the key replaces any earlier value, so after the write the entry
                // holds exactly the nowMillis given at construction.
                prefs[longPreferencesKey("old_cache_last_clear")] = nowMillis
                return Unit
            }
            // The WorkManager query that stood here (WorkSpecDao's recently completed work) copied
            // library internals and is not part of the app.
            else -> throw IllegalArgumentException("queryIndex $queryIndex")
        }
    }
}
