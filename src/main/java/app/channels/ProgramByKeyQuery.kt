/*
 * Looks up stored programs by channel key, start time and name, and maps each matching row of the
 * program table to a ProgramEntry. The class is a function object over SQLiteConnection: the
 * caller supplies the connection, and the three key values are fixed when the object is built.
 * Column positions are found by name once, before any row is read. Each row is then read field by
 * field, with nullable text checked first and integer flags turned into booleans. The statement is
 * closed whichever way the call ends.
 */
package app.channels

import app.model.ProgramEntry
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Holds only the three values bound into the query and no connection, so one instance can be
 * invoked again on another connection.
 */
class ProgramByKeyQuery(
    val st      : String,
    val start   : Long,
    val name    : String,
) : (SQLiteConnection) -> ArrayList<ProgramEntry> {
    /**
     * Returns a new list on each call, and an empty one when no row matches; any lookup or read
     * error propagates after the statement is closed.
     */
    override fun invoke(c: SQLiteConnection): ArrayList<ProgramEntry> {
        // select * lets the lookups below find every field by name, so the order of columns in the
        // table does not matter here.
        val sql: String = "select * from program where channelBothId = ? and start = ? and name = ?"
        val _stmt: SQLiteStatement = c.prepare(sql)
        try {
            // Positions are 1-based and follow the three placeholders in order: key, start, name.
            _stmt.bindText(1, this@ProgramByKeyQuery.st)
            _stmt.bindLong(2, this@ProgramByKeyQuery.start)
            _stmt.bindText(3, this@ProgramByKeyQuery.name)
            // getColumnIndexOrThrow throws when a column is absent from the result, so a table
            // lacking any of these fields fails here, before any row is read.
            val _columnIndexOfId: Int = _stmt.columnIndex("id")
            val _columnIndexOfName: Int = _stmt.columnIndex("name")
            val _columnIndexOfStart: Int = _stmt.columnIndex("start")
            val _columnIndexOfStop: Int = _stmt.columnIndex("stop")
            val _columnIndexOfChannelId: Int = _stmt.columnIndex("channelId")
            val _columnIndexOfTimeshift: Int = _stmt.columnIndex("timeshift")
            val _columnIndexOfChannelBothId: Int = _stmt.columnIndex("channelBothId")
            val _columnIndexOfWeek: Int = _stmt.columnIndex("week")
            val _columnIndexOfVersion: Int = _stmt.columnIndex("version")
            val _columnIndexOfActors: Int = _stmt.columnIndex("actors")
            val _columnIndexOfAge: Int = _stmt.columnIndex("age")
            val _columnIndexOfAltActors: Int = _stmt.columnIndex("altActors")
            val _columnIndexOfAltDirectors: Int = _stmt.columnIndex("altDirectors")
            val _columnIndexOfAltTitle: Int = _stmt.columnIndex("altTitle")
            val _columnIndexOfCategory: Int = _stmt.columnIndex("category")
            val _columnIndexOfCountry: Int = _stmt.columnIndex("country")
            val _columnIndexOfDesc: Int = _stmt.columnIndex("desc")
            val _columnIndexOfDirectors: Int = _stmt.columnIndex("directors")
            val _columnIndexOfGenres: Int = _stmt.columnIndex("genres")
            val _columnIndexOfImages: Int = _stmt.columnIndex("images")
            val _columnIndexOfImdbRating: Int = _stmt.columnIndex("imdbRating")
            val _columnIndexOfImdbURL: Int = _stmt.columnIndex("imdbURL")
            val _columnIndexOfIsLive: Int = _stmt.columnIndex("isLive")
            val _columnIndexOfIsPremier: Int = _stmt.columnIndex("isPremier")
            val _columnIndexOfKpRating: Int = _stmt.columnIndex("kpRating")
            val _columnIndexOfKpURL: Int = _stmt.columnIndex("kpURL")
            val _columnIndexOfSubTitle: Int = _stmt.columnIndex("subTitle")
            val _columnIndexOfYear: Int = _stmt.columnIndex("year")
            val _columnIndexOfPresenters: Int = _stmt.columnIndex("presenters")
            val _columnIndexOfAltPresenters: Int = _stmt.columnIndex("altPresenters")
            // Filled in the order the statement returns rows; the query has no order by, so
            // callers should not rely on any particular order.
            val _result: ArrayList<ProgramEntry> = ArrayList<ProgramEntry>()
            // step returns true while a row is available and false after the last one, which ends
            // the loop.
            while (_stmt.step()) {
                val _item: ProgramEntry
                val _tmpId: String
                // These columns are read with no null check, so the code expects id, name, start,
                // stop, channelId, timeshift, channelBothId, week and version in every row.
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpName: String
                _tmpName = _stmt.getText(_columnIndexOfName)
                val _tmpStart: Long
                _tmpStart = _stmt.getLong(_columnIndexOfStart)
                val _tmpStop: Long
                _tmpStop = _stmt.getLong(_columnIndexOfStop)
                val _tmpChannelId: String
                _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                val _tmpTimeshift: Long
                // timeshift and version are read as Long and narrowed with toInt when the entry is
                // built, matching the Int values collectChannelPrograms writes.
                _tmpTimeshift = _stmt.getLong(_columnIndexOfTimeshift)
                val _tmpChannelBothId: String
                _tmpChannelBothId = _stmt.getText(_columnIndexOfChannelBothId)
                val _tmpWeek: String
                _tmpWeek = _stmt.getText(_columnIndexOfWeek)
                val _tmpVersion: Long
                _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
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
                val _tmpAltActors: String?
                if (_stmt.isNull(_columnIndexOfAltActors)) {
                    _tmpAltActors = null
                } else {
                    _tmpAltActors = _stmt.getText(_columnIndexOfAltActors)
                }
                val _tmpAltDirectors: String?
                if (_stmt.isNull(_columnIndexOfAltDirectors)) {
                    _tmpAltDirectors = null
                } else {
                    _tmpAltDirectors = _stmt.getText(_columnIndexOfAltDirectors)
                }
                val _tmpAltTitle: String?
                if (_stmt.isNull(_columnIndexOfAltTitle)) {
                    _tmpAltTitle = null
                } else {
                    _tmpAltTitle = _stmt.getText(_columnIndexOfAltTitle)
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
                val _tmpIsLive: Int
                // The flags are stored as 1 or 0 by collectChannelPrograms; when the entry is
                // built, any non-zero value counts as true and 0 as false.
                _tmpIsLive = _stmt.getLong(_columnIndexOfIsLive).toInt()
                val _tmpIsPremier: Int
                _tmpIsPremier = _stmt.getLong(_columnIndexOfIsPremier).toInt()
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
                val _tmpAltPresenters: String?
                if (_stmt.isNull(_columnIndexOfAltPresenters)) {
                    _tmpAltPresenters = null
                } else {
                    _tmpAltPresenters = _stmt.getText(_columnIndexOfAltPresenters)
                }
                // The arguments are positional, so their order must follow the ProgramEntry
                // constructor, the same order collectChannelPrograms passes by name.
                _item =
                    ProgramEntry(
                        _tmpId,
                        _tmpName,
                        _tmpStart,
                        _tmpStop,
                        _tmpChannelId,
                        _tmpTimeshift.toInt(),
                        _tmpChannelBothId,
                        _tmpWeek,
                        _tmpVersion.toInt(),
                        _tmpActors,
                        _tmpAge,
                        _tmpAltActors,
                        _tmpAltDirectors,
                        _tmpAltTitle,
                        _tmpCategory,
                        _tmpCountry,
                        _tmpDesc,
                        _tmpDirectors,
                        _tmpGenres,
                        _tmpImages,
                        _tmpImdbRating,
                        _tmpImdbURL,
                        _tmpIsLive != 0,
                        _tmpIsPremier != 0,
                        _tmpKpRating,
                        _tmpKpURL,
                        _tmpSubTitle,
                        _tmpYear,
                        _tmpPresenters,
                        _tmpAltPresenters
                    )
                _result.add(_item)
            }
            return _result
        } finally {
            // Closing in finally releases the statement on the normal return and on any exception
            // thrown while binding, stepping or reading.
            _stmt.close()
        }
    }

}

/**
 * Shorthand that forwards to Room's getColumnIndexOrThrow for this statement, throwing when the
 * named column is not in the result.
 */
private fun SQLiteStatement.columnIndex(name: String): Int = getColumnIndexOrThrow(this, name)
