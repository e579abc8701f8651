/*
 * Loads the program rows of one channel whose start time falls in a range and whose name matches
 * exactly, turning each row into a ProgramEntry. The caller builds the object with the filter
 * values and passes a connection to invoke, which prepares, binds, reads and closes one statement
 * in that order. Nothing is kept between calls, so one instance can be invoked again and returns a
 * fresh list each time.
 */
package app.channels

import app.model.ProgramEntry
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

class ProgramByNameQuery(
    private val channelBothId: String,
    private val start: Long,
    private val stop: Long,
    private val name: String,
) : Function1<SQLiteConnection, ArrayList<ProgramEntry>> {
    /**
     * Copies the fields to locals, then returns a new ArrayList holding one entry per matching
     * row, in whatever order the database returns them, since the query has no order by.
     */
    override fun invoke(connection: SQLiteConnection): ArrayList<ProgramEntry> {
        val channelBothId = channelBothId
        val start = start
        val stop = stop
        val name = name
        // Both bounds are inclusive and both test start, so stop limits where a program may begin,
        // not where it ends: with start 1000 and stop 2000, a row starting at 2000 is kept, but
        // one starting at 999 and running until 1500 is not.
        val _stmt = connection.prepare("select * from program where channelBothId = ? and start >= ? and start <= ? and name = ?")
        try {
            // Parameters are bound in the order of the ? marks, as text for the channel id and the
            // name and as long for the two times.
            var _argIndex = 1
            _stmt.bindText(_argIndex, channelBothId)
            _argIndex = 2
            _stmt.bindLong(_argIndex, start)
            _argIndex = 3
            _stmt.bindLong(_argIndex, stop)
            _argIndex = 4
            _stmt.bindText(_argIndex, name)
            // Columns are looked up by name because the query selects *, so their order in the
            // table does not matter; getColumnIndexOrThrow throws if the result lacks any of
            // these, before any row is read.
            val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
            val _columnIndexOfStart = getColumnIndexOrThrow(_stmt, "start")
            val _columnIndexOfStop = getColumnIndexOrThrow(_stmt, "stop")
            val _columnIndexOfChannelId = getColumnIndexOrThrow(_stmt, "channelId")
            val _columnIndexOfTimeshift = getColumnIndexOrThrow(_stmt, "timeshift")
            val _columnIndexOfChannelBothId = getColumnIndexOrThrow(_stmt, "channelBothId")
            val _columnIndexOfWeek = getColumnIndexOrThrow(_stmt, "week")
            val _columnIndexOfVersion = getColumnIndexOrThrow(_stmt, "version")
            val _columnIndexOfActors = getColumnIndexOrThrow(_stmt, "actors")
            val _columnIndexOfAge = getColumnIndexOrThrow(_stmt, "age")
            val _columnIndexOfAltActors = getColumnIndexOrThrow(_stmt, "altActors")
            val _columnIndexOfAltDirectors = getColumnIndexOrThrow(_stmt, "altDirectors")
            val _columnIndexOfAltTitle = getColumnIndexOrThrow(_stmt, "altTitle")
            val _columnIndexOfCategory = getColumnIndexOrThrow(_stmt, "category")
            val _columnIndexOfCountry = getColumnIndexOrThrow(_stmt, "country")
            val _columnIndexOfDesc = getColumnIndexOrThrow(_stmt, "desc")
            val _columnIndexOfDirectors = getColumnIndexOrThrow(_stmt, "directors")
            val _columnIndexOfGenres = getColumnIndexOrThrow(_stmt, "genres")
            val _columnIndexOfImages = getColumnIndexOrThrow(_stmt, "images")
            val _columnIndexOfImdbRating = getColumnIndexOrThrow(_stmt, "imdbRating")
            val _columnIndexOfImdbURL = getColumnIndexOrThrow(_stmt, "imdbURL")
            val _columnIndexOfIsLive = getColumnIndexOrThrow(_stmt, "isLive")
            val _columnIndexOfIsPremier = getColumnIndexOrThrow(_stmt, "isPremier")
            val _columnIndexOfKpRating = getColumnIndexOrThrow(_stmt, "kpRating")
            val _columnIndexOfKpURL = getColumnIndexOrThrow(_stmt, "kpURL")
            val _columnIndexOfSubTitle = getColumnIndexOrThrow(_stmt, "subTitle")
            val _columnIndexOfYear = getColumnIndexOrThrow(_stmt, "year")
            val _columnIndexOfPresenters = getColumnIndexOrThrow(_stmt, "presenters")
            val _columnIndexOfAltPresenters = getColumnIndexOrThrow(_stmt, "altPresenters")
            // Stays empty, never null, when no row matches.
            val _result = arrayListOf<ProgramEntry>()
            while (_stmt.step()) {
                // id, name, channelId, channelBothId and week are read without a null check, while
                // the other text columns map SQL NULL to a null field; timeshift and version are
                // narrowed from Long with toInt, and isLive and isPremier are true for any
                // non-zero value, so 2 counts as live just like 1.
                val _item: ProgramEntry= ProgramEntry(
                    id = _stmt.getText(_columnIndexOfId),
                    name = _stmt.getText(_columnIndexOfName),
                    start = _stmt.getLong(_columnIndexOfStart),
                    stop = _stmt.getLong(_columnIndexOfStop),
                    channelId = _stmt.getText(_columnIndexOfChannelId),
                    timeshift = _stmt.getLong(_columnIndexOfTimeshift).toInt(),
                    channelBothId = _stmt.getText(_columnIndexOfChannelBothId),
                    week = _stmt.getText(_columnIndexOfWeek),
                    version = _stmt.getLong(_columnIndexOfVersion).toInt(),
                    actors = if (_stmt.isNull(_columnIndexOfActors)) null else _stmt.getText(_columnIndexOfActors),
                    age = if (_stmt.isNull(_columnIndexOfAge)) null else _stmt.getText(_columnIndexOfAge),
                    altActors = if (_stmt.isNull(_columnIndexOfAltActors)) null else _stmt.getText(_columnIndexOfAltActors),
                    altDirectors = if (_stmt.isNull(_columnIndexOfAltDirectors)) null else _stmt.getText(_columnIndexOfAltDirectors),
                    altTitle = if (_stmt.isNull(_columnIndexOfAltTitle)) null else _stmt.getText(_columnIndexOfAltTitle),
                    category = if (_stmt.isNull(_columnIndexOfCategory)) null else _stmt.getText(_columnIndexOfCategory),
                    country = if (_stmt.isNull(_columnIndexOfCountry)) null else _stmt.getText(_columnIndexOfCountry),
                    desc = if (_stmt.isNull(_columnIndexOfDesc)) null else _stmt.getText(_columnIndexOfDesc),
                    directors = if (_stmt.isNull(_columnIndexOfDirectors)) null else _stmt.getText(_columnIndexOfDirectors),
                    genres = if (_stmt.isNull(_columnIndexOfGenres)) null else _stmt.getText(_columnIndexOfGenres),
                    images = if (_stmt.isNull(_columnIndexOfImages)) null else _stmt.getText(_columnIndexOfImages),
                    imdbRating = if (_stmt.isNull(_columnIndexOfImdbRating)) null else _stmt.getText(_columnIndexOfImdbRating),
                    imdbURL = if (_stmt.isNull(_columnIndexOfImdbURL)) null else _stmt.getText(_columnIndexOfImdbURL),
                    isLive = _stmt.getLong(_columnIndexOfIsLive).toInt() != 0,
                    isPremier = _stmt.getLong(_columnIndexOfIsPremier).toInt() != 0,
                    kpRating = if (_stmt.isNull(_columnIndexOfKpRating)) null else _stmt.getText(_columnIndexOfKpRating),
                    kpURL = if (_stmt.isNull(_columnIndexOfKpURL)) null else _stmt.getText(_columnIndexOfKpURL),
                    subTitle = if (_stmt.isNull(_columnIndexOfSubTitle)) null else _stmt.getText(_columnIndexOfSubTitle),
                    year = if (_stmt.isNull(_columnIndexOfYear)) null else _stmt.getText(_columnIndexOfYear),
                    presenters = if (_stmt.isNull(_columnIndexOfPresenters)) null else _stmt.getText(_columnIndexOfPresenters),
                    altPresenters = if (_stmt.isNull(_columnIndexOfAltPresenters)) null else _stmt.getText(_columnIndexOfAltPresenters),
                )
                _result.add(_item)
            }
            // The return happens inside try, so the finally close still runs before the list
            // reaches the caller.
            return _result
        } finally {
            // Closing in finally releases the statement even when binding, a column lookup or a
            // row read throws, so the exception reaches the caller without leaving the statement
            // open.
            _stmt.close()
        }
    }
}
