package app.channels

import app.model.ReminderCD
import com.google.android.gms.internal.auth.f_2

/**
 * Runs one of several Room queries on ReminderCD or workspec, or writes a timestamp
 * into the preferences, chosen by [queryIndex]. [nowMillis] is the time bound or value used.
 */
class ReminderQueries(@JvmField val queryIndex: Int, @JvmField val nowMillis: Long) : (Any?) -> Any? {
    /**
     * Runs the query or preference write chosen by queryIndex and returns its result as Any?, so
     * callers must cast it themselves. Indices 0, 5 and 7 return List<Long>. Indices 1, 2, 4 and 8
     * return List<ReminderCD>. Indices 3 and 10 return Int, 6 returns Long?, 9 returns Int?, and
     * 11 to 13 return Unit. Every other index returns List<x2.m_2>. The arg must match the branch:
     * indices 11 to 13 cast it to x0.a_2 and all others to b2.a_2, and a mismatch throws
     * ClassCastException before any statement is opened.
     */
    override fun invoke(arg: Any?): Any? {
        // Only 0 to 13 have their own branch. Any other value, including negatives and anything
        // above 13, falls through to the workspec query in the else branch.
        when (queryIndex) {
            0 -> {
                val _connection = arg as b2.a_2
                // This SQL has one placeholder, filled with nowMillis. The comparison stop > ? is
                // strict, so a reminder whose stop equals nowMillis is left out. With distinct and
                // order by start, the list is ascending and holds each start time once. For
                // example, three reminders starting at 100, 100 and 300 give [100, 300].
                val _stmt: b2.c_2 = _connection.W("select distinct start from ReminderCD where stop > ? and isActive = 1 and isWrong = 0 order by start")
                // The statement is created before the try, so if creating it fails there is
                // nothing to close. Once created, the finally closes it on every path, including
                // the return inside the try and any exception thrown while reading rows.
                try {
                    _stmt.b(1, nowMillis)
                    val _result: MutableList<Long> = mutableListOf()
                    // The loop ends when no rows remain, so an empty match returns an empty list,
                    // never null.
                    while (_stmt.step()) {
                        val _item: Long
                        _item = _stmt.getLong(0).toLong()
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            1 -> {
                val _connection = arg as b2.a_2
                // This picks reminders that have already ended, whatever their isActive or isWrong
                // flags, with no defined row order. Both this test and the stop > ? tests
                // elsewhere are strict. A reminder whose stop equals nowMillis exactly is
                // therefore in neither this set nor the ongoing sets.
                val _stmt: b2.c_2 = _connection.W("select * from ReminderCD where stop < ?")
                try {
                    var _argIndex = 1
                    _stmt.b(_argIndex, nowMillis)
                    // Column positions are taken by name once, before the loop, and reused for
                    // every row. The code does not depend on the order in which select * returns
                    // columns.
                    val _columnIndexOfProgramId: Int = f_2.s(_stmt, "programId")
                    val _columnIndexOfName: Int = f_2.s(_stmt, "name")
                    val _columnIndexOfStart: Int = f_2.s(_stmt, "start")
                    val _columnIndexOfStop: Int = f_2.s(_stmt, "stop")
                    val _columnIndexOfChannelId: Int = f_2.s(_stmt, "channelId")
                    val _columnIndexOfTimeshift: Int = f_2.s(_stmt, "timeshift")
                    val _columnIndexOfChannelBothId: Int = f_2.s(_stmt, "channelBothId")
                    val _columnIndexOfChannelUUID: Int = f_2.s(_stmt, "channelUUID")
                    val _columnIndexOfChannelNumber: Int = f_2.s(_stmt, "channelNumber")
                    val _columnIndexOfChannelName: Int = f_2.s(_stmt, "channelName")
                    val _columnIndexOfUuid: Int = f_2.s(_stmt, "uuid")
                    val _columnIndexOfIsActive: Int = f_2.s(_stmt, "isActive")
                    val _columnIndexOfIsWrong: Int = f_2.s(_stmt, "isWrong")
                    val _columnIndexOfWeek: Int = f_2.s(_stmt, "week")
                    val _columnIndexOfVersion: Int = f_2.s(_stmt, "version")
                    val _columnIndexOfActors: Int = f_2.s(_stmt, "actors")
                    val _columnIndexOfAge: Int = f_2.s(_stmt, "age")
                    val _columnIndexOfCategory: Int = f_2.s(_stmt, "category")
                    val _columnIndexOfCountry: Int = f_2.s(_stmt, "country")
                    val _columnIndexOfDesc: Int = f_2.s(_stmt, "desc")
                    val _columnIndexOfDirectors: Int = f_2.s(_stmt, "directors")
                    val _columnIndexOfGenres: Int = f_2.s(_stmt, "genres")
                    val _columnIndexOfImages: Int = f_2.s(_stmt, "images")
                    val _columnIndexOfImdbRating: Int = f_2.s(_stmt, "imdbRating")
                    val _columnIndexOfImdbURL: Int = f_2.s(_stmt, "imdbURL")
                    val _columnIndexOfIsLive: Int = f_2.s(_stmt, "isLive")
                    val _columnIndexOfIsPremier: Int = f_2.s(_stmt, "isPremier")
                    val _columnIndexOfKpRating: Int = f_2.s(_stmt, "kpRating")
                    val _columnIndexOfKpURL: Int = f_2.s(_stmt, "kpURL")
                    val _columnIndexOfSubTitle: Int = f_2.s(_stmt, "subTitle")
                    val _columnIndexOfYear: Int = f_2.s(_stmt, "year")
                    val _columnIndexOfPresenters: Int = f_2.s(_stmt, "presenters")
                    val _result: MutableList<ReminderCD> =
                        mutableListOf()
                    while (_stmt.step()) {
                        val _item: ReminderCD
                        // The first eleven columns are read with no isNull check, so these reads
                        // assume the columns hold no NULL.
                        val _tmpProgramId: String
                        _tmpProgramId = _stmt.J(_columnIndexOfProgramId)
                        val _tmpName: String
                        _tmpName = _stmt.J(_columnIndexOfName)
                        val _tmpStart: Long
                        _tmpStart = _stmt.getLong(_columnIndexOfStart)
                        val _tmpStop: Long
                        _tmpStop = _stmt.getLong(_columnIndexOfStop)
                        val _tmpChannelId: String
                        _tmpChannelId = _stmt.J(_columnIndexOfChannelId)
                        val _tmpTimeshift: Int
                        // toInt keeps only the low 32 bits of the stored value, so timeshift and
                        // channelNumber must fit in an Int to come back unchanged.
                        _tmpTimeshift = _stmt.getLong(_columnIndexOfTimeshift).toInt()
                        val _tmpChannelBothId: String
                        _tmpChannelBothId = _stmt.J(_columnIndexOfChannelBothId)
                        val _tmpChannelUUID: String
                        _tmpChannelUUID = _stmt.J(_columnIndexOfChannelUUID)
                        val _tmpChannelNumber: Int
                        _tmpChannelNumber = _stmt.getLong(_columnIndexOfChannelNumber).toInt()
                        val _tmpChannelName: String
                        _tmpChannelName = _stmt.J(_columnIndexOfChannelName)
                        val _tmpUuid: String
                        _tmpUuid = _stmt.J(_columnIndexOfUuid)
                        val _tmpIsActive: Boolean
                        val _tmp: Int
                        // Flags are stored as integers. 0 reads as false and any other value, not
                        // just 1, reads as true.
                        _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                        _tmpIsActive = _tmp != 0
                        val _tmpIsWrong: Boolean
                        val _tmp_1: Int
                        _tmp_1 = _stmt.getLong(_columnIndexOfIsWrong).toInt()
                        _tmpIsWrong = _tmp_1 != 0
                        // Each optional text column is checked with isNull before it is read, so
                        // an SQL NULL becomes a Kotlin null instead of a value.
                        val _tmpWeek: String?
                        if (_stmt.isNull(_columnIndexOfWeek)) {
                            _tmpWeek = null
                        } else {
                            _tmpWeek = _stmt.J(_columnIndexOfWeek)
                        }
                        val _tmpVersion: String?
                        if (_stmt.isNull(_columnIndexOfVersion)) {
                            _tmpVersion = null
                        } else {
                            _tmpVersion = _stmt.J(_columnIndexOfVersion)
                        }
                        val _tmpActors: String?
                        if (_stmt.isNull(_columnIndexOfActors)) {
                            _tmpActors = null
                        } else {
                            _tmpActors = _stmt.J(_columnIndexOfActors)
                        }
                        val _tmpAge: String?
                        if (_stmt.isNull(_columnIndexOfAge)) {
                            _tmpAge = null
                        } else {
                            _tmpAge = _stmt.J(_columnIndexOfAge)
                        }
                        val _tmpCategory: String?
                        if (_stmt.isNull(_columnIndexOfCategory)) {
                            _tmpCategory = null
                        } else {
                            _tmpCategory = _stmt.J(_columnIndexOfCategory)
                        }
                        val _tmpCountry: String?
                        if (_stmt.isNull(_columnIndexOfCountry)) {
                            _tmpCountry = null
                        } else {
                            _tmpCountry = _stmt.J(_columnIndexOfCountry)
                        }
                        val _tmpDesc: String?
                        if (_stmt.isNull(_columnIndexOfDesc)) {
                            _tmpDesc = null
                        } else {
                            _tmpDesc = _stmt.J(_columnIndexOfDesc)
                        }
                        val _tmpDirectors: String?
                        if (_stmt.isNull(_columnIndexOfDirectors)) {
                            _tmpDirectors = null
                        } else {
                            _tmpDirectors = _stmt.J(_columnIndexOfDirectors)
                        }
                        val _tmpGenres: String?
                        if (_stmt.isNull(_columnIndexOfGenres)) {
                            _tmpGenres = null
                        } else {
                            _tmpGenres = _stmt.J(_columnIndexOfGenres)
                        }
                        val _tmpImages: String?
                        if (_stmt.isNull(_columnIndexOfImages)) {
                            _tmpImages = null
                        } else {
                            _tmpImages = _stmt.J(_columnIndexOfImages)
                        }
                        val _tmpImdbRating: String?
                        if (_stmt.isNull(_columnIndexOfImdbRating)) {
                            _tmpImdbRating = null
                        } else {
                            _tmpImdbRating = _stmt.J(_columnIndexOfImdbRating)
                        }
                        val _tmpImdbURL: String?
                        if (_stmt.isNull(_columnIndexOfImdbURL)) {
                            _tmpImdbURL = null
                        } else {
                            _tmpImdbURL = _stmt.J(_columnIndexOfImdbURL)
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
                            _tmpKpRating = _stmt.J(_columnIndexOfKpRating)
                        }
                        val _tmpKpURL: String?
                        if (_stmt.isNull(_columnIndexOfKpURL)) {
                            _tmpKpURL = null
                        } else {
                            _tmpKpURL = _stmt.J(_columnIndexOfKpURL)
                        }
                        val _tmpSubTitle: String?
                        if (_stmt.isNull(_columnIndexOfSubTitle)) {
                            _tmpSubTitle = null
                        } else {
                            _tmpSubTitle = _stmt.J(_columnIndexOfSubTitle)
                        }
                        val _tmpYear: String?
                        if (_stmt.isNull(_columnIndexOfYear)) {
                            _tmpYear = null
                        } else {
                            _tmpYear = _stmt.J(_columnIndexOfYear)
                        }
                        val _tmpPresenters: String?
                        if (_stmt.isNull(_columnIndexOfPresenters)) {
                            _tmpPresenters = null
                        } else {
                            _tmpPresenters = _stmt.J(_columnIndexOfPresenters)
                        }
                        // The arguments are positional. All 32 must stay in the order of
                        // ReminderCD's constructor parameters. Many are Strings, so swapping two
                        // of them would still compile but store values in the wrong fields.
                        _item =
                            ReminderCD(_tmpProgramId,_tmpName,_tmpStart,_tmpStop,_tmpChannelId,_tmpTimeshift,_tmpChannelBothId,_tmpChannelUUID,_tmpChannelNumber,_tmpChannelName,_tmpUuid,_tmpIsActive,_tmpIsWrong,_tmpWeek,_tmpVersion,_tmpActors,_tmpAge,_tmpCategory,_tmpCountry,_tmpDesc,_tmpDirectors,_tmpGenres,_tmpImages,_tmpImdbRating,_tmpImdbURL,_tmpIsLive,_tmpIsPremier,_tmpKpRating,_tmpKpURL,_tmpSubTitle,_tmpYear,_tmpPresenters)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            2 -> {
                val _connection = arg as b2.a_2
                // Only isWrong = 0 and stop > ? filter here, so inactive reminders are included.
                // Rows are ordered by start ascending and map to ReminderCD the same way as in
                // index 1.
                val _stmt: b2.c_2 = _connection.W("select * from ReminderCD where isWrong = 0 and stop > ? order by start")
                try {
                    var _argIndex = 1
                    _stmt.b(_argIndex, nowMillis)
                    val _columnIndexOfProgramId: Int = f_2.s(_stmt, "programId")
                    val _columnIndexOfName: Int = f_2.s(_stmt, "name")
                    val _columnIndexOfStart: Int = f_2.s(_stmt, "start")
                    val _columnIndexOfStop: Int = f_2.s(_stmt, "stop")
                    val _columnIndexOfChannelId: Int = f_2.s(_stmt, "channelId")
                    val _columnIndexOfTimeshift: Int = f_2.s(_stmt, "timeshift")
                    val _columnIndexOfChannelBothId: Int = f_2.s(_stmt, "channelBothId")
                    val _columnIndexOfChannelUUID: Int = f_2.s(_stmt, "channelUUID")
                    val _columnIndexOfChannelNumber: Int = f_2.s(_stmt, "channelNumber")
                    val _columnIndexOfChannelName: Int = f_2.s(_stmt, "channelName")
                    val _columnIndexOfUuid: Int = f_2.s(_stmt, "uuid")
                    val _columnIndexOfIsActive: Int = f_2.s(_stmt, "isActive")
                    val _columnIndexOfIsWrong: Int = f_2.s(_stmt, "isWrong")
                    val _columnIndexOfWeek: Int = f_2.s(_stmt, "week")
                    val _columnIndexOfVersion: Int = f_2.s(_stmt, "version")
                    val _columnIndexOfActors: Int = f_2.s(_stmt, "actors")
                    val _columnIndexOfAge: Int = f_2.s(_stmt, "age")
                    val _columnIndexOfCategory: Int = f_2.s(_stmt, "category")
                    val _columnIndexOfCountry: Int = f_2.s(_stmt, "country")
                    val _columnIndexOfDesc: Int = f_2.s(_stmt, "desc")
                    val _columnIndexOfDirectors: Int = f_2.s(_stmt, "directors")
                    val _columnIndexOfGenres: Int = f_2.s(_stmt, "genres")
                    val _columnIndexOfImages: Int = f_2.s(_stmt, "images")
                    val _columnIndexOfImdbRating: Int = f_2.s(_stmt, "imdbRating")
                    val _columnIndexOfImdbURL: Int = f_2.s(_stmt, "imdbURL")
                    val _columnIndexOfIsLive: Int = f_2.s(_stmt, "isLive")
                    val _columnIndexOfIsPremier: Int = f_2.s(_stmt, "isPremier")
                    val _columnIndexOfKpRating: Int = f_2.s(_stmt, "kpRating")
                    val _columnIndexOfKpURL: Int = f_2.s(_stmt, "kpURL")
                    val _columnIndexOfSubTitle: Int = f_2.s(_stmt, "subTitle")
                    val _columnIndexOfYear: Int = f_2.s(_stmt, "year")
                    val _columnIndexOfPresenters: Int = f_2.s(_stmt, "presenters")
                    val _result: MutableList<ReminderCD> =
                        mutableListOf()
                    while (_stmt.step()) {
                        val _item: ReminderCD
                        val _tmpProgramId: String
                        _tmpProgramId = _stmt.J(_columnIndexOfProgramId)
                        val _tmpName: String
                        _tmpName = _stmt.J(_columnIndexOfName)
                        val _tmpStart: Long
                        _tmpStart = _stmt.getLong(_columnIndexOfStart)
                        val _tmpStop: Long
                        _tmpStop = _stmt.getLong(_columnIndexOfStop)
                        val _tmpChannelId: String
                        _tmpChannelId = _stmt.J(_columnIndexOfChannelId)
                        val _tmpTimeshift: Int
                        _tmpTimeshift = _stmt.getLong(_columnIndexOfTimeshift).toInt()
                        val _tmpChannelBothId: String
                        _tmpChannelBothId = _stmt.J(_columnIndexOfChannelBothId)
                        val _tmpChannelUUID: String
                        _tmpChannelUUID = _stmt.J(_columnIndexOfChannelUUID)
                        val _tmpChannelNumber: Int
                        _tmpChannelNumber = _stmt.getLong(_columnIndexOfChannelNumber).toInt()
                        val _tmpChannelName: String
                        _tmpChannelName = _stmt.J(_columnIndexOfChannelName)
                        val _tmpUuid: String
                        _tmpUuid = _stmt.J(_columnIndexOfUuid)
                        val _tmpIsActive: Boolean
                        val _tmp: Int
                        _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                        _tmpIsActive = _tmp != 0
                        val _tmpIsWrong: Boolean
                        val _tmp_1: Int
                        _tmp_1 = _stmt.getLong(_columnIndexOfIsWrong).toInt()
                        _tmpIsWrong = _tmp_1 != 0
                        val _tmpWeek: String?
                        if (_stmt.isNull(_columnIndexOfWeek)) {
                            _tmpWeek = null
                        } else {
                            _tmpWeek = _stmt.J(_columnIndexOfWeek)
                        }
                        val _tmpVersion: String?
                        if (_stmt.isNull(_columnIndexOfVersion)) {
                            _tmpVersion = null
                        } else {
                            _tmpVersion = _stmt.J(_columnIndexOfVersion)
                        }
                        val _tmpActors: String?
                        if (_stmt.isNull(_columnIndexOfActors)) {
                            _tmpActors = null
                        } else {
                            _tmpActors = _stmt.J(_columnIndexOfActors)
                        }
                        val _tmpAge: String?
                        if (_stmt.isNull(_columnIndexOfAge)) {
                            _tmpAge = null
                        } else {
                            _tmpAge = _stmt.J(_columnIndexOfAge)
                        }
                        val _tmpCategory: String?
                        if (_stmt.isNull(_columnIndexOfCategory)) {
                            _tmpCategory = null
                        } else {
                            _tmpCategory = _stmt.J(_columnIndexOfCategory)
                        }
                        val _tmpCountry: String?
                        if (_stmt.isNull(_columnIndexOfCountry)) {
                            _tmpCountry = null
                        } else {
                            _tmpCountry = _stmt.J(_columnIndexOfCountry)
                        }
                        val _tmpDesc: String?
                        if (_stmt.isNull(_columnIndexOfDesc)) {
                            _tmpDesc = null
                        } else {
                            _tmpDesc = _stmt.J(_columnIndexOfDesc)
                        }
                        val _tmpDirectors: String?
                        if (_stmt.isNull(_columnIndexOfDirectors)) {
                            _tmpDirectors = null
                        } else {
                            _tmpDirectors = _stmt.J(_columnIndexOfDirectors)
                        }
                        val _tmpGenres: String?
                        if (_stmt.isNull(_columnIndexOfGenres)) {
                            _tmpGenres = null
                        } else {
                            _tmpGenres = _stmt.J(_columnIndexOfGenres)
                        }
                        val _tmpImages: String?
                        if (_stmt.isNull(_columnIndexOfImages)) {
                            _tmpImages = null
                        } else {
                            _tmpImages = _stmt.J(_columnIndexOfImages)
                        }
                        val _tmpImdbRating: String?
                        if (_stmt.isNull(_columnIndexOfImdbRating)) {
                            _tmpImdbRating = null
                        } else {
                            _tmpImdbRating = _stmt.J(_columnIndexOfImdbRating)
                        }
                        val _tmpImdbURL: String?
                        if (_stmt.isNull(_columnIndexOfImdbURL)) {
                            _tmpImdbURL = null
                        } else {
                            _tmpImdbURL = _stmt.J(_columnIndexOfImdbURL)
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
                            _tmpKpRating = _stmt.J(_columnIndexOfKpRating)
                        }
                        val _tmpKpURL: String?
                        if (_stmt.isNull(_columnIndexOfKpURL)) {
                            _tmpKpURL = null
                        } else {
                            _tmpKpURL = _stmt.J(_columnIndexOfKpURL)
                        }
                        val _tmpSubTitle: String?
                        if (_stmt.isNull(_columnIndexOfSubTitle)) {
                            _tmpSubTitle = null
                        } else {
                            _tmpSubTitle = _stmt.J(_columnIndexOfSubTitle)
                        }
                        val _tmpYear: String?
                        if (_stmt.isNull(_columnIndexOfYear)) {
                            _tmpYear = null
                        } else {
                            _tmpYear = _stmt.J(_columnIndexOfYear)
                        }
                        val _tmpPresenters: String?
                        if (_stmt.isNull(_columnIndexOfPresenters)) {
                            _tmpPresenters = null
                        } else {
                            _tmpPresenters = _stmt.J(_columnIndexOfPresenters)
                        }
                        _item =
                            ReminderCD(_tmpProgramId,_tmpName,_tmpStart,_tmpStop,_tmpChannelId,_tmpTimeshift,_tmpChannelBothId,_tmpChannelUUID,_tmpChannelNumber,_tmpChannelName,_tmpUuid,_tmpIsActive,_tmpIsWrong,_tmpWeek,_tmpVersion,_tmpActors,_tmpAge,_tmpCategory,_tmpCountry,_tmpDesc,_tmpDirectors,_tmpGenres,_tmpImages,_tmpImdbRating,_tmpImdbURL,_tmpIsLive,_tmpIsPremier,_tmpKpRating,_tmpKpURL,_tmpSubTitle,_tmpYear,_tmpPresenters)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            3 -> {
                val _connection = arg as b2.a_2
                // start > ? is strict and ignores stop. A reminder that has already started is not
                // counted, even if it is still running. count without GROUP BY always yields
                // exactly one row, so the result is the count, and 0 when nothing matches.
                val _stmt: b2.c_2 = _connection.W("select count(programId) from ReminderCD where start > ? and isActive = 1 and isWrong = 0")
                try {
                    var _argIndex = 1
                    _stmt.b(_argIndex, nowMillis)
                    val _result: Int
                    if (_stmt.step()) {
                        val _tmp: Int
                        _tmp = _stmt.getLong(0).toInt()
                        _result = _tmp
                    } else {
                        _result = 0
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            4 -> {
                val _connection = arg as b2.a_2
                // The filters are the same as in index 0, but there is no ORDER BY, so row order
                // is unspecified and a caller that needs an order must sort. Rows map to
                // ReminderCD the same way as in index 1.
                val _stmt: b2.c_2 = _connection.W("select * from ReminderCD where stop > ? and isActive = 1 and isWrong = 0")
                try {
                    var _argIndex = 1
                    _stmt.b(_argIndex, nowMillis)
                    val _columnIndexOfProgramId: Int = f_2.s(_stmt, "programId")
                    val _columnIndexOfName: Int = f_2.s(_stmt, "name")
                    val _columnIndexOfStart: Int = f_2.s(_stmt, "start")
                    val _columnIndexOfStop: Int = f_2.s(_stmt, "stop")
                    val _columnIndexOfChannelId: Int = f_2.s(_stmt, "channelId")
                    val _columnIndexOfTimeshift: Int = f_2.s(_stmt, "timeshift")
                    val _columnIndexOfChannelBothId: Int = f_2.s(_stmt, "channelBothId")
                    val _columnIndexOfChannelUUID: Int = f_2.s(_stmt, "channelUUID")
                    val _columnIndexOfChannelNumber: Int = f_2.s(_stmt, "channelNumber")
                    val _columnIndexOfChannelName: Int = f_2.s(_stmt, "channelName")
                    val _columnIndexOfUuid: Int = f_2.s(_stmt, "uuid")
                    val _columnIndexOfIsActive: Int = f_2.s(_stmt, "isActive")
                    val _columnIndexOfIsWrong: Int = f_2.s(_stmt, "isWrong")
                    val _columnIndexOfWeek: Int = f_2.s(_stmt, "week")
                    val _columnIndexOfVersion: Int = f_2.s(_stmt, "version")
                    val _columnIndexOfActors: Int = f_2.s(_stmt, "actors")
                    val _columnIndexOfAge: Int = f_2.s(_stmt, "age")
                    val _columnIndexOfCategory: Int = f_2.s(_stmt, "category")
                    val _columnIndexOfCountry: Int = f_2.s(_stmt, "country")
                    val _columnIndexOfDesc: Int = f_2.s(_stmt, "desc")
                    val _columnIndexOfDirectors: Int = f_2.s(_stmt, "directors")
                    val _columnIndexOfGenres: Int = f_2.s(_stmt, "genres")
                    val _columnIndexOfImages: Int = f_2.s(_stmt, "images")
                    val _columnIndexOfImdbRating: Int = f_2.s(_stmt, "imdbRating")
                    val _columnIndexOfImdbURL: Int = f_2.s(_stmt, "imdbURL")
                    val _columnIndexOfIsLive: Int = f_2.s(_stmt, "isLive")
                    val _columnIndexOfIsPremier: Int = f_2.s(_stmt, "isPremier")
                    val _columnIndexOfKpRating: Int = f_2.s(_stmt, "kpRating")
                    val _columnIndexOfKpURL: Int = f_2.s(_stmt, "kpURL")
                    val _columnIndexOfSubTitle: Int = f_2.s(_stmt, "subTitle")
                    val _columnIndexOfYear: Int = f_2.s(_stmt, "year")
                    val _columnIndexOfPresenters: Int = f_2.s(_stmt, "presenters")
                    val _result: MutableList<ReminderCD> =
                        mutableListOf()
                    while (_stmt.step()) {
                        val _item: ReminderCD
                        val _tmpProgramId: String
                        _tmpProgramId = _stmt.J(_columnIndexOfProgramId)
                        val _tmpName: String
                        _tmpName = _stmt.J(_columnIndexOfName)
                        val _tmpStart: Long
                        _tmpStart = _stmt.getLong(_columnIndexOfStart)
                        val _tmpStop: Long
                        _tmpStop = _stmt.getLong(_columnIndexOfStop)
                        val _tmpChannelId: String
                        _tmpChannelId = _stmt.J(_columnIndexOfChannelId)
                        val _tmpTimeshift: Int
                        _tmpTimeshift = _stmt.getLong(_columnIndexOfTimeshift).toInt()
                        val _tmpChannelBothId: String
                        _tmpChannelBothId = _stmt.J(_columnIndexOfChannelBothId)
                        val _tmpChannelUUID: String
                        _tmpChannelUUID = _stmt.J(_columnIndexOfChannelUUID)
                        val _tmpChannelNumber: Int
                        _tmpChannelNumber = _stmt.getLong(_columnIndexOfChannelNumber).toInt()
                        val _tmpChannelName: String
                        _tmpChannelName = _stmt.J(_columnIndexOfChannelName)
                        val _tmpUuid: String
                        _tmpUuid = _stmt.J(_columnIndexOfUuid)
                        val _tmpIsActive: Boolean
                        val _tmp: Int
                        _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                        _tmpIsActive = _tmp != 0
                        val _tmpIsWrong: Boolean
                        val _tmp_1: Int
                        _tmp_1 = _stmt.getLong(_columnIndexOfIsWrong).toInt()
                        _tmpIsWrong = _tmp_1 != 0
                        val _tmpWeek: String?
                        if (_stmt.isNull(_columnIndexOfWeek)) {
                            _tmpWeek = null
                        } else {
                            _tmpWeek = _stmt.J(_columnIndexOfWeek)
                        }
                        val _tmpVersion: String?
                        if (_stmt.isNull(_columnIndexOfVersion)) {
                            _tmpVersion = null
                        } else {
                            _tmpVersion = _stmt.J(_columnIndexOfVersion)
                        }
                        val _tmpActors: String?
                        if (_stmt.isNull(_columnIndexOfActors)) {
                            _tmpActors = null
                        } else {
                            _tmpActors = _stmt.J(_columnIndexOfActors)
                        }
                        val _tmpAge: String?
                        if (_stmt.isNull(_columnIndexOfAge)) {
                            _tmpAge = null
                        } else {
                            _tmpAge = _stmt.J(_columnIndexOfAge)
                        }
                        val _tmpCategory: String?
                        if (_stmt.isNull(_columnIndexOfCategory)) {
                            _tmpCategory = null
                        } else {
                            _tmpCategory = _stmt.J(_columnIndexOfCategory)
                        }
                        val _tmpCountry: String?
                        if (_stmt.isNull(_columnIndexOfCountry)) {
                            _tmpCountry = null
                        } else {
                            _tmpCountry = _stmt.J(_columnIndexOfCountry)
                        }
                        val _tmpDesc: String?
                        if (_stmt.isNull(_columnIndexOfDesc)) {
                            _tmpDesc = null
                        } else {
                            _tmpDesc = _stmt.J(_columnIndexOfDesc)
                        }
                        val _tmpDirectors: String?
                        if (_stmt.isNull(_columnIndexOfDirectors)) {
                            _tmpDirectors = null
                        } else {
                            _tmpDirectors = _stmt.J(_columnIndexOfDirectors)
                        }
                        val _tmpGenres: String?
                        if (_stmt.isNull(_columnIndexOfGenres)) {
                            _tmpGenres = null
                        } else {
                            _tmpGenres = _stmt.J(_columnIndexOfGenres)
                        }
                        val _tmpImages: String?
                        if (_stmt.isNull(_columnIndexOfImages)) {
                            _tmpImages = null
                        } else {
                            _tmpImages = _stmt.J(_columnIndexOfImages)
                        }
                        val _tmpImdbRating: String?
                        if (_stmt.isNull(_columnIndexOfImdbRating)) {
                            _tmpImdbRating = null
                        } else {
                            _tmpImdbRating = _stmt.J(_columnIndexOfImdbRating)
                        }
                        val _tmpImdbURL: String?
                        if (_stmt.isNull(_columnIndexOfImdbURL)) {
                            _tmpImdbURL = null
                        } else {
                            _tmpImdbURL = _stmt.J(_columnIndexOfImdbURL)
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
                            _tmpKpRating = _stmt.J(_columnIndexOfKpRating)
                        }
                        val _tmpKpURL: String?
                        if (_stmt.isNull(_columnIndexOfKpURL)) {
                            _tmpKpURL = null
                        } else {
                            _tmpKpURL = _stmt.J(_columnIndexOfKpURL)
                        }
                        val _tmpSubTitle: String?
                        if (_stmt.isNull(_columnIndexOfSubTitle)) {
                            _tmpSubTitle = null
                        } else {
                            _tmpSubTitle = _stmt.J(_columnIndexOfSubTitle)
                        }
                        val _tmpYear: String?
                        if (_stmt.isNull(_columnIndexOfYear)) {
                            _tmpYear = null
                        } else {
                            _tmpYear = _stmt.J(_columnIndexOfYear)
                        }
                        val _tmpPresenters: String?
                        if (_stmt.isNull(_columnIndexOfPresenters)) {
                            _tmpPresenters = null
                        } else {
                            _tmpPresenters = _stmt.J(_columnIndexOfPresenters)
                        }
                        _item =
                            ReminderCD(_tmpProgramId,_tmpName,_tmpStart,_tmpStop,_tmpChannelId,_tmpTimeshift,_tmpChannelBothId,_tmpChannelUUID,_tmpChannelNumber,_tmpChannelName,_tmpUuid,_tmpIsActive,_tmpIsWrong,_tmpWeek,_tmpVersion,_tmpActors,_tmpAge,_tmpCategory,_tmpCountry,_tmpDesc,_tmpDirectors,_tmpGenres,_tmpImages,_tmpImdbRating,_tmpImdbURL,_tmpIsLive,_tmpIsPremier,_tmpKpRating,_tmpKpURL,_tmpSubTitle,_tmpYear,_tmpPresenters)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            5 -> {
                val _connection = arg as b2.a_2
                // This tests start > ?, while index 0 tests stop > ?. A reminder with start 100
                // and stop 200 at nowMillis 150 appears in index 0 but not here. As in index 0,
                // the result is distinct and ascending.
                val _stmt: b2.c_2 = _connection.W("select distinct start from ReminderCD where start > ? and isActive = 1 and isWrong = 0 order by start")
                try {
                    var _argIndex = 1
                    _stmt.b(_argIndex, nowMillis)
                    val _result: MutableList<Long> = mutableListOf()
                    while (_stmt.step()) {
                        val _item: Long
                        _item = _stmt.getLong(0).toLong()
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            6 -> {
                val _connection = arg as b2.a_2
                // With order by stop and limit 1, this gives the earliest stop time still ahead of
                // nowMillis among active reminders that are not wrong.
                val _stmt: b2.c_2 = _connection.W("select stop from ReminderCD where stop > ? and isActive = 1 and isWrong = 0 order by stop limit 1")
                try {
                    var _argIndex = 1
                    _stmt.b(_argIndex, nowMillis)
                    // The result is null when no reminder matches, or when the single column read
                    // is NULL.
                    val _result: Long?
                    if (_stmt.step()) {
                        val _tmp: Long?
                        if (_stmt.isNull(0)) {
                            _tmp = null
                        } else {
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
            7 -> {
                val _connection = arg as b2.a_2
                // There is no distinct and no order here. Two matching reminders that start at 100
                // give [100, 100], in unspecified order, and the list size equals the number of
                // matching rows.
                val _stmt: b2.c_2 = _connection.W("select start from ReminderCD where stop > ? and isActive = 1 and isWrong = 0")
                try {
                    var _argIndex = 1
                    _stmt.b(_argIndex, nowMillis)
                    val _result: MutableList<Long> = mutableListOf()
                    while (_stmt.step()) {
                        val _item: Long
                        _item = _stmt.getLong(0).toLong()
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            8 -> {
                val _connection = arg as b2.a_2
                // This is the counterpart of index 4 on the isWrong flag: it returns active,
                // still-running reminders flagged with isWrong = 1. Rows map to ReminderCD the
                // same way as in index 1.
                val _stmt: b2.c_2 = _connection.W("select * from ReminderCD where isWrong = 1 and isActive = 1 and stop > ?")
                try {
                    var _argIndex = 1
                    _stmt.b(_argIndex, nowMillis)
                    val _columnIndexOfProgramId: Int = f_2.s(_stmt, "programId")
                    val _columnIndexOfName: Int = f_2.s(_stmt, "name")
                    val _columnIndexOfStart: Int = f_2.s(_stmt, "start")
                    val _columnIndexOfStop: Int = f_2.s(_stmt, "stop")
                    val _columnIndexOfChannelId: Int = f_2.s(_stmt, "channelId")
                    val _columnIndexOfTimeshift: Int = f_2.s(_stmt, "timeshift")
                    val _columnIndexOfChannelBothId: Int = f_2.s(_stmt, "channelBothId")
                    val _columnIndexOfChannelUUID: Int = f_2.s(_stmt, "channelUUID")
                    val _columnIndexOfChannelNumber: Int = f_2.s(_stmt, "channelNumber")
                    val _columnIndexOfChannelName: Int = f_2.s(_stmt, "channelName")
                    val _columnIndexOfUuid: Int = f_2.s(_stmt, "uuid")
                    val _columnIndexOfIsActive: Int = f_2.s(_stmt, "isActive")
                    val _columnIndexOfIsWrong: Int = f_2.s(_stmt, "isWrong")
                    val _columnIndexOfWeek: Int = f_2.s(_stmt, "week")
                    val _columnIndexOfVersion: Int = f_2.s(_stmt, "version")
                    val _columnIndexOfActors: Int = f_2.s(_stmt, "actors")
                    val _columnIndexOfAge: Int = f_2.s(_stmt, "age")
                    val _columnIndexOfCategory: Int = f_2.s(_stmt, "category")
                    val _columnIndexOfCountry: Int = f_2.s(_stmt, "country")
                    val _columnIndexOfDesc: Int = f_2.s(_stmt, "desc")
                    val _columnIndexOfDirectors: Int = f_2.s(_stmt, "directors")
                    val _columnIndexOfGenres: Int = f_2.s(_stmt, "genres")
                    val _columnIndexOfImages: Int = f_2.s(_stmt, "images")
                    val _columnIndexOfImdbRating: Int = f_2.s(_stmt, "imdbRating")
                    val _columnIndexOfImdbURL: Int = f_2.s(_stmt, "imdbURL")
                    val _columnIndexOfIsLive: Int = f_2.s(_stmt, "isLive")
                    val _columnIndexOfIsPremier: Int = f_2.s(_stmt, "isPremier")
                    val _columnIndexOfKpRating: Int = f_2.s(_stmt, "kpRating")
                    val _columnIndexOfKpURL: Int = f_2.s(_stmt, "kpURL")
                    val _columnIndexOfSubTitle: Int = f_2.s(_stmt, "subTitle")
                    val _columnIndexOfYear: Int = f_2.s(_stmt, "year")
                    val _columnIndexOfPresenters: Int = f_2.s(_stmt, "presenters")
                    val _result: MutableList<ReminderCD> =
                        mutableListOf()
                    while (_stmt.step()) {
                        val _item: ReminderCD
                        val _tmpProgramId: String
                        _tmpProgramId = _stmt.J(_columnIndexOfProgramId)
                        val _tmpName: String
                        _tmpName = _stmt.J(_columnIndexOfName)
                        val _tmpStart: Long
                        _tmpStart = _stmt.getLong(_columnIndexOfStart)
                        val _tmpStop: Long
                        _tmpStop = _stmt.getLong(_columnIndexOfStop)
                        val _tmpChannelId: String
                        _tmpChannelId = _stmt.J(_columnIndexOfChannelId)
                        val _tmpTimeshift: Int
                        _tmpTimeshift = _stmt.getLong(_columnIndexOfTimeshift).toInt()
                        val _tmpChannelBothId: String
                        _tmpChannelBothId = _stmt.J(_columnIndexOfChannelBothId)
                        val _tmpChannelUUID: String
                        _tmpChannelUUID = _stmt.J(_columnIndexOfChannelUUID)
                        val _tmpChannelNumber: Int
                        _tmpChannelNumber = _stmt.getLong(_columnIndexOfChannelNumber).toInt()
                        val _tmpChannelName: String
                        _tmpChannelName = _stmt.J(_columnIndexOfChannelName)
                        val _tmpUuid: String
                        _tmpUuid = _stmt.J(_columnIndexOfUuid)
                        val _tmpIsActive: Boolean
                        val _tmp: Int
                        _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                        _tmpIsActive = _tmp != 0
                        val _tmpIsWrong: Boolean
                        val _tmp_1: Int
                        _tmp_1 = _stmt.getLong(_columnIndexOfIsWrong).toInt()
                        _tmpIsWrong = _tmp_1 != 0
                        val _tmpWeek: String?
                        if (_stmt.isNull(_columnIndexOfWeek)) {
                            _tmpWeek = null
                        } else {
                            _tmpWeek = _stmt.J(_columnIndexOfWeek)
                        }
                        val _tmpVersion: String?
                        if (_stmt.isNull(_columnIndexOfVersion)) {
                            _tmpVersion = null
                        } else {
                            _tmpVersion = _stmt.J(_columnIndexOfVersion)
                        }
                        val _tmpActors: String?
                        if (_stmt.isNull(_columnIndexOfActors)) {
                            _tmpActors = null
                        } else {
                            _tmpActors = _stmt.J(_columnIndexOfActors)
                        }
                        val _tmpAge: String?
                        if (_stmt.isNull(_columnIndexOfAge)) {
                            _tmpAge = null
                        } else {
                            _tmpAge = _stmt.J(_columnIndexOfAge)
                        }
                        val _tmpCategory: String?
                        if (_stmt.isNull(_columnIndexOfCategory)) {
                            _tmpCategory = null
                        } else {
                            _tmpCategory = _stmt.J(_columnIndexOfCategory)
                        }
                        val _tmpCountry: String?
                        if (_stmt.isNull(_columnIndexOfCountry)) {
                            _tmpCountry = null
                        } else {
                            _tmpCountry = _stmt.J(_columnIndexOfCountry)
                        }
                        val _tmpDesc: String?
                        if (_stmt.isNull(_columnIndexOfDesc)) {
                            _tmpDesc = null
                        } else {
                            _tmpDesc = _stmt.J(_columnIndexOfDesc)
                        }
                        val _tmpDirectors: String?
                        if (_stmt.isNull(_columnIndexOfDirectors)) {
                            _tmpDirectors = null
                        } else {
                            _tmpDirectors = _stmt.J(_columnIndexOfDirectors)
                        }
                        val _tmpGenres: String?
                        if (_stmt.isNull(_columnIndexOfGenres)) {
                            _tmpGenres = null
                        } else {
                            _tmpGenres = _stmt.J(_columnIndexOfGenres)
                        }
                        val _tmpImages: String?
                        if (_stmt.isNull(_columnIndexOfImages)) {
                            _tmpImages = null
                        } else {
                            _tmpImages = _stmt.J(_columnIndexOfImages)
                        }
                        val _tmpImdbRating: String?
                        if (_stmt.isNull(_columnIndexOfImdbRating)) {
                            _tmpImdbRating = null
                        } else {
                            _tmpImdbRating = _stmt.J(_columnIndexOfImdbRating)
                        }
                        val _tmpImdbURL: String?
                        if (_stmt.isNull(_columnIndexOfImdbURL)) {
                            _tmpImdbURL = null
                        } else {
                            _tmpImdbURL = _stmt.J(_columnIndexOfImdbURL)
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
                            _tmpKpRating = _stmt.J(_columnIndexOfKpRating)
                        }
                        val _tmpKpURL: String?
                        if (_stmt.isNull(_columnIndexOfKpURL)) {
                            _tmpKpURL = null
                        } else {
                            _tmpKpURL = _stmt.J(_columnIndexOfKpURL)
                        }
                        val _tmpSubTitle: String?
                        if (_stmt.isNull(_columnIndexOfSubTitle)) {
                            _tmpSubTitle = null
                        } else {
                            _tmpSubTitle = _stmt.J(_columnIndexOfSubTitle)
                        }
                        val _tmpYear: String?
                        if (_stmt.isNull(_columnIndexOfYear)) {
                            _tmpYear = null
                        } else {
                            _tmpYear = _stmt.J(_columnIndexOfYear)
                        }
                        val _tmpPresenters: String?
                        if (_stmt.isNull(_columnIndexOfPresenters)) {
                            _tmpPresenters = null
                        } else {
                            _tmpPresenters = _stmt.J(_columnIndexOfPresenters)
                        }
                        _item =
                            ReminderCD(_tmpProgramId,_tmpName,_tmpStart,_tmpStop,_tmpChannelId,_tmpTimeshift,_tmpChannelBothId,_tmpChannelUUID,_tmpChannelNumber,_tmpChannelName,_tmpUuid,_tmpIsActive,_tmpIsWrong,_tmpWeek,_tmpVersion,_tmpActors,_tmpAge,_tmpCategory,_tmpCountry,_tmpDesc,_tmpDirectors,_tmpGenres,_tmpImages,_tmpImdbRating,_tmpImdbURL,_tmpIsLive,_tmpIsPremier,_tmpKpRating,_tmpKpURL,_tmpSubTitle,_tmpYear,_tmpPresenters)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            9 -> {
                val _connection = arg as b2.a_2
                // This counts the same rows that index 8 returns, except rows with a NULL
                // programId, which count(programId) skips. count without GROUP BY yields one
                // non-null row, so callers get 0, not null, when nothing matches.
                val _stmt: b2.c_2 = _connection.W("select count(programId) from ReminderCD where isWrong = 1 and isActive = 1 and stop > ?")
                try {
                    var _argIndex = 1
                    _stmt.b(_argIndex, nowMillis)
                    val _result: Int?
                    if (_stmt.step()) {
                        val _tmp: Int?
                        if (_stmt.isNull(0)) {
                            _tmp = null
                        } else {
                            _tmp = _stmt.getLong(0).toInt()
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
            10 -> {
                val _connection = arg as b2.a_2
                // The SQL and result handling are identical to index 3, so for the same nowMillis
                // both indices return the same count.
                val _stmt: b2.c_2 = _connection.W("select count(programId) from ReminderCD where start > ? and isActive = 1 and isWrong = 0")
                try {
                    var _argIndex = 1
                    _stmt.b(_argIndex, nowMillis)
                    val _result: Int
                    if (_stmt.step()) {
                        val _tmp: Int
                        _tmp = _stmt.getLong(0).toInt()
                        _result = _tmp
                    } else {
                        _result = 0
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            11 -> {
                // nowMillis is written under the last_ad_shown key unchanged.
                val prefs = arg as x0.a_2
                prefs.d(x0.e_2("last_ad_shown"), nowMillis)
                return Unit
            }
            // 3600000 ms is 60 × 60 × 1000, one hour. A nowMillis of 10000000 stores 6400000.
            12 -> {
                val prefs = arg as x0.a_2
                // stored one hour before the given time
                prefs.d(x0.e_2("first_launch_date"), nowMillis - 3600000)
                return Unit
            }
            13 -> {
                val prefs = arg as x0.a_2
                // nowMillis is written under the old_cache_last_clear key unchanged.
                prefs.d(x0.e_2("old_cache_last_clear"), nowMillis)
                return Unit
            }
            else -> {
                // Unlike the reminder queries, this one uses an inclusive >= bound. A row whose
                // last_enqueue_time equals nowMillis is included.
                val _connection = arg as b2.a_2
                // The state filter uses the stored integer codes as they stand. Rows come newest
                // first by last_enqueue_time, and rows with equal times come in unspecified order.
                val _stmt: b2.c_2 = _connection.W("SELECT * FROM workspec WHERE last_enqueue_time >= ? AND state IN (2, 3, 5) ORDER BY last_enqueue_time DESC")
                try {
                    var _argIndex = 1
                    _stmt.b(_argIndex, nowMillis)
                    // As in the reminder queries, every column position is taken by name once,
                    // before the loop.
                    val _columnIndexOfId: Int = f_2.s(_stmt, "id")
                    val _columnIndexOfState: Int = f_2.s(_stmt, "state")
                    val _columnIndexOfWorkerClassName: Int = f_2.s(_stmt, "worker_class_name")
                    val _columnIndexOfInputMergerClassName: Int = f_2.s(_stmt, "input_merger_class_name")
                    val _columnIndexOfInput: Int = f_2.s(_stmt, "input")
                    val _columnIndexOfOutput: Int = f_2.s(_stmt, "output")
                    val _columnIndexOfInitialDelay: Int = f_2.s(_stmt, "initial_delay")
                    val _columnIndexOfIntervalDuration: Int = f_2.s(_stmt, "interval_duration")
                    val _columnIndexOfFlexDuration: Int = f_2.s(_stmt, "flex_duration")
                    val _columnIndexOfRunAttemptCount: Int = f_2.s(_stmt, "run_attempt_count")
                    val _columnIndexOfBackoffPolicy: Int = f_2.s(_stmt, "backoff_policy")
                    val _columnIndexOfBackoffDelayDuration: Int = f_2.s(_stmt, "backoff_delay_duration")
                    val _columnIndexOfLastEnqueueTime: Int = f_2.s(_stmt, "last_enqueue_time")
                    val _columnIndexOfMinimumRetentionDuration: Int = f_2.s(_stmt, "minimum_retention_duration")
                    val _columnIndexOfScheduleRequestedAt: Int = f_2.s(_stmt, "schedule_requested_at")
                    val _columnIndexOfRunInForeground: Int = f_2.s(_stmt, "run_in_foreground")
                    val _columnIndexOfOutOfQuotaPolicy: Int = f_2.s(_stmt, "out_of_quota_policy")
                    val _columnIndexOfPeriodCount: Int = f_2.s(_stmt, "period_count")
                    val _columnIndexOfGeneration: Int = f_2.s(_stmt, "generation")
                    val _columnIndexOfNextScheduleTimeOverride: Int = f_2.s(_stmt, "next_schedule_time_override")
                    val _columnIndexOfNextScheduleTimeOverrideGeneration: Int = f_2.s(_stmt, "next_schedule_time_override_generation")
                    val _columnIndexOfStopReason: Int = f_2.s(_stmt, "stop_reason")
                    val _columnIndexOfTraceTag: Int = f_2.s(_stmt, "trace_tag")
                    val _columnIndexOfBackoffOnSystemInterruptions: Int = f_2.s(_stmt, "backoff_on_system_interruptions")
                    val _columnIndexOfRequiredNetworkType: Int = f_2.s(_stmt, "required_network_type")
                    val _columnIndexOfRequiredNetworkRequest: Int = f_2.s(_stmt, "required_network_request")
                    val _columnIndexOfRequiresCharging: Int = f_2.s(_stmt, "requires_charging")
                    val _columnIndexOfRequiresDeviceIdle: Int = f_2.s(_stmt, "requires_device_idle")
                    val _columnIndexOfRequiresBatteryNotLow: Int = f_2.s(_stmt, "requires_battery_not_low")
                    val _columnIndexOfRequiresStorageNotLow: Int = f_2.s(_stmt, "requires_storage_not_low")
                    val _columnIndexOfTriggerContentUpdateDelay: Int = f_2.s(_stmt, "trigger_content_update_delay")
                    val _columnIndexOfTriggerMaxContentDelay: Int = f_2.s(_stmt, "trigger_max_content_delay")
                    val _columnIndexOfContentUriTriggers: Int = f_2.s(_stmt, "content_uri_triggers")
                    val _result: MutableList<x2.m_2> =
                        mutableListOf()
                    while (_stmt.step()) {
                        val _item: x2.m_2
                        val _tmpId: String
                        _tmpId = _stmt.J(_columnIndexOfId)
                        val _tmpState: p2.e0_2
                        _tmpState = f_2.B(_stmt.getLong(_columnIndexOfState).toInt())
                        val _tmpWorkerClassName: String
                        _tmpWorkerClassName = _stmt.J(_columnIndexOfWorkerClassName)
                        val _tmpInputMergerClassName: String
                        _tmpInputMergerClassName = _stmt.J(_columnIndexOfInputMergerClassName)
                        val _tmpInput: p2.g
                        val _tmp: ByteArray
                        // The input and output blobs are read with no isNull check, so these reads
                        // assume the columns are never NULL.
                        _tmp = _stmt.getBlob(_columnIndexOfInput)
                        _tmpInput = t1.y_2.l(_tmp)
                        val _tmpOutput: p2.g
                        val _tmp_1: ByteArray
                        _tmp_1 = _stmt.getBlob(_columnIndexOfOutput)
                        _tmpOutput = t1.y_2.l(_tmp_1)
                        val _tmpInitialDelay: Long
                        _tmpInitialDelay = _stmt.getLong(_columnIndexOfInitialDelay)
                        val _tmpIntervalDuration: Long
                        _tmpIntervalDuration = _stmt.getLong(_columnIndexOfIntervalDuration)
                        val _tmpFlexDuration: Long
                        _tmpFlexDuration = _stmt.getLong(_columnIndexOfFlexDuration)
                        val _tmpRunAttemptCount: Int
                        // toInt keeps only the low 32 bits, so the counts and generation values
                        // must fit in an Int.
                        _tmpRunAttemptCount = _stmt.getLong(_columnIndexOfRunAttemptCount).toInt()
                        val _tmpBackoffPolicy: p2.a_2
                        _tmpBackoffPolicy = f_2.y(_stmt.getLong(_columnIndexOfBackoffPolicy).toInt())
                        val _tmpBackoffDelayDuration: Long
                        _tmpBackoffDelayDuration = _stmt.getLong(_columnIndexOfBackoffDelayDuration)
                        val _tmpLastEnqueueTime: Long
                        _tmpLastEnqueueTime = _stmt.getLong(_columnIndexOfLastEnqueueTime)
                        val _tmpMinimumRetentionDuration: Long
                        _tmpMinimumRetentionDuration = _stmt.getLong(_columnIndexOfMinimumRetentionDuration)
                        val _tmpScheduleRequestedAt: Long
                        _tmpScheduleRequestedAt = _stmt.getLong(_columnIndexOfScheduleRequestedAt)
                        val _tmpRunInForeground: Boolean
                        val _tmp_2: Int
                        _tmp_2 = _stmt.getLong(_columnIndexOfRunInForeground).toInt()
                        _tmpRunInForeground = _tmp_2 != 0
                        val _tmpOutOfQuotaPolicy: p2.b0_2
                        _tmpOutOfQuotaPolicy = f_2.A(_stmt.getLong(_columnIndexOfOutOfQuotaPolicy).toInt())
                        val _tmpPeriodCount: Int
                        _tmpPeriodCount = _stmt.getLong(_columnIndexOfPeriodCount).toInt()
                        val _tmpGeneration: Int
                        _tmpGeneration = _stmt.getLong(_columnIndexOfGeneration).toInt()
                        val _tmpNextScheduleTimeOverride: Long
                        _tmpNextScheduleTimeOverride = _stmt.getLong(_columnIndexOfNextScheduleTimeOverride)
                        val _tmpNextScheduleTimeOverrideGeneration: Int
                        _tmpNextScheduleTimeOverrideGeneration = _stmt.getLong(_columnIndexOfNextScheduleTimeOverrideGeneration).toInt()
                        val _tmpStopReason: Int
                        _tmpStopReason = _stmt.getLong(_columnIndexOfStopReason).toInt()
                        // trace_tag is the only nullable text column here. SQL NULL becomes null.
                        val _tmpTraceTag: String?
                        if (_stmt.isNull(_columnIndexOfTraceTag)) {
                            _tmpTraceTag = null
                        } else {
                            _tmpTraceTag = _stmt.J(_columnIndexOfTraceTag)
                        }
                        // This flag has three states. NULL stays null, 0 becomes false and any
                        // other value becomes true, so a missing value stays distinct from false.
                        val _tmpBackoffOnSystemInterruptions: Boolean?
                        val _tmp_3: Int?
                        if (_stmt.isNull(_columnIndexOfBackoffOnSystemInterruptions)) {
                            _tmp_3 = null
                        } else {
                            _tmp_3 = _stmt.getLong(_columnIndexOfBackoffOnSystemInterruptions).toInt()
                        }
                        val _tmp_4: Boolean?
                        if (_tmp_3 == null) {
                            _tmp_4 = null
                        } else {
                            _tmp_4 = _tmp_3 != 0
                        }
                        _tmpBackoffOnSystemInterruptions = _tmp_4
                        // The columns from required_network_type through content_uri_triggers are
                        // not passed to x2.m_2 one by one. They are gathered into _tmpConstraints
                        // first.
                        val _tmpRequiredNetworkType: p2.u_2
                        _tmpRequiredNetworkType = f_2.z(_stmt.getLong(_columnIndexOfRequiredNetworkType).toInt())
                        val _tmpRequiredNetworkRequest: y2.e_2
                        val _tmp_5: ByteArray
                        _tmp_5 = _stmt.getBlob(_columnIndexOfRequiredNetworkRequest)
                        _tmpRequiredNetworkRequest = f_2.S(_tmp_5)
                        val _tmpRequiresCharging: Boolean
                        val _tmp_6: Int
                        _tmp_6 = _stmt.getLong(_columnIndexOfRequiresCharging).toInt()
                        _tmpRequiresCharging = _tmp_6 != 0
                        val _tmpRequiresDeviceIdle: Boolean
                        val _tmp_7: Int
                        _tmp_7 = _stmt.getLong(_columnIndexOfRequiresDeviceIdle).toInt()
                        _tmpRequiresDeviceIdle = _tmp_7 != 0
                        val _tmpRequiresBatteryNotLow: Boolean
                        val _tmp_8: Int
                        _tmp_8 = _stmt.getLong(_columnIndexOfRequiresBatteryNotLow).toInt()
                        _tmpRequiresBatteryNotLow = _tmp_8 != 0
                        val _tmpRequiresStorageNotLow: Boolean
                        val _tmp_9: Int
                        _tmp_9 = _stmt.getLong(_columnIndexOfRequiresStorageNotLow).toInt()
                        _tmpRequiresStorageNotLow = _tmp_9 != 0
                        val _tmpTriggerContentUpdateDelay: Long
                        _tmpTriggerContentUpdateDelay = _stmt.getLong(_columnIndexOfTriggerContentUpdateDelay)
                        val _tmpTriggerMaxContentDelay: Long
                        _tmpTriggerMaxContentDelay = _stmt.getLong(_columnIndexOfTriggerMaxContentDelay)
                        val _tmp_10: ByteArray
                        _tmp_10 = _stmt.getBlob(_columnIndexOfContentUriTriggers)
                        val _tmpContentUriTriggers = f_2.d(_tmp_10)
                        // The nine values are positional and must follow p2.e_2's parameter order.
                        // The four Boolean requirement flags sit next to each other, so swapping
                        // two of them would still compile.
                        val _tmpConstraints: p2.e_2
                        _tmpConstraints = p2.e_2(_tmpRequiredNetworkRequest,_tmpRequiredNetworkType,_tmpRequiresCharging,_tmpRequiresDeviceIdle,_tmpRequiresBatteryNotLow,_tmpRequiresStorageNotLow,_tmpTriggerContentUpdateDelay,_tmpTriggerMaxContentDelay,_tmpContentUriTriggers)
                        // There are 25 positional arguments, and _tmpConstraints must stay in
                        // tenth place. Several neighbouring arguments are Long or Int, so an order
                        // slip would compile but store values in the wrong fields.
                        _item =
                            x2.m_2(_tmpId,_tmpState,_tmpWorkerClassName,_tmpInputMergerClassName,_tmpInput,_tmpOutput,_tmpInitialDelay,_tmpIntervalDuration,_tmpFlexDuration,_tmpConstraints,_tmpRunAttemptCount,_tmpBackoffPolicy,_tmpBackoffDelayDuration,_tmpLastEnqueueTime,_tmpMinimumRetentionDuration,_tmpScheduleRequestedAt,_tmpRunInForeground,_tmpOutOfQuotaPolicy,_tmpPeriodCount,_tmpGeneration,_tmpNextScheduleTimeOverride,_tmpNextScheduleTimeOverrideGeneration,_tmpStopReason,_tmpTraceTag,_tmpBackoffOnSystemInterruptions)
                        _result.add(_item)
                    }
                    // When no work row matches, the result is an empty list.
                    return _result
                } finally {
                    _stmt.close()
                }
            }
        }
    }
}
