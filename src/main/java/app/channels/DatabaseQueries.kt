/*
 * Runs one of four fixed SQL statements against a SQLite connection, bound to a single text key
 * and a single long timestamp, with the statement chosen by kind. The object is built with its
 * three values, then invoked as a function of the connection, so it can be passed wherever a
 * (SQLiteConnection) -> Any? block is expected. Each branch prepares its statement, binds the key
 * and timestamp, steps it and closes it in a finally block. The return value depends on kind: Unit
 * for the delete and the last_enqueue_time update, a list of ReminderCD for the select, and the
 * DbChanges.totalChangedRows result for the schedule_requested_at update.
 */
package app.channels

import androidx.sqlite.SQLiteConnection
import app.db.DbChanges
import app.model.ReminderCD
import app.db.StatementColumns

// kind picks which statement runs: 0 deletes old suggestions, 1 loads wrong active reminders,
// 2 and 3 update a work spec row
class DatabaseQueries : Function1<SQLiteConnection, Any?> {
	/**
	 * Bound as text to the one placeholder that filters rows: suggestion key, channelUUID or
	 * workspec id, depending on kind.
	 */
	private val key: String
	/**
	 * Bound as a long in every branch, either as a cutoff or as the value written into a workspec
	 * column.
	 */
	private val timestamp: Long
	/**
	 * Only 0, 1 and 2 are matched explicitly; 3 and any other value fall through to the
	 * last_enqueue_time update.
	 */
	private val kind: Int

	/**
	 * Both constructors assign the same three fields and differ only in whether the timestamp or
	 * the key comes first.
	 */
	constructor(timestamp: Long, key: String, kind: Int) {
		this.timestamp = timestamp
		this.key = key
		this.kind = kind
	}

	constructor(key: String, timestamp: Long, kind: Int) {
		this.key = key
		this.timestamp = timestamp
		this.kind = kind
	}

	/**
	 * Callers get an untyped result and must cast it according to the kind they built the object
	 * with.
	 */
	override fun invoke(_connection: SQLiteConnection): Any? = when (this.kind) {
		0 -> {
			val key = key
			val timestamp = timestamp
			// The comparison is strict, so with timestamp 1000 a row whose lastTime is 999 is
			// deleted but one at exactly 1000 is kept.
			val __sql = _connection.prepare("delete from suggestion where `key` = ? and lastTime < ?")
			try {
				__sql.bindText(1, key)
				// SQLite placeholders are numbered from 1, so the key binds to the first ? and the
				// timestamp to the second.
				__sql.bindLong(2, timestamp)
				__sql.step()
			} finally {
				// Closing in finally releases the statement even if binding or stepping throws.
				__sql.close()
			}
			Unit
		}

		1 -> {
			val key = key
			val timestamp = timestamp
			// A reminder whose stop equals the timestamp is excluded; stop must be strictly later.
			val __sql = _connection.prepare("select * from ReminderCD where isWrong = 1 and isActive = 1 and channelUUID = ? and stop > ?")
			try {
				__sql.bindText(1, key)
				__sql.bindLong(2, timestamp)

				// With select * the column order is not fixed in the query text, so each index is
				// looked up by name once before the row loop rather than on every row.
				val _columnIndexOfProgramId = StatementColumns.indexOf(__sql, "programId")
				val _columnIndexOfName = StatementColumns.indexOf(__sql, "name")
				val _columnIndexOfStart = StatementColumns.indexOf(__sql, "start")
				val _columnIndexOfStop = StatementColumns.indexOf(__sql, "stop")
				val _columnIndexOfChannelId = StatementColumns.indexOf(__sql, "channelId")
				val _columnIndexOfTimeshift = StatementColumns.indexOf(__sql, "timeshift")
				val _columnIndexOfChannelBothId = StatementColumns.indexOf(__sql, "channelBothId")
				val _columnIndexOfChannelUUID = StatementColumns.indexOf(__sql, "channelUUID")
				val _columnIndexOfChannelNumber = StatementColumns.indexOf(__sql, "channelNumber")
				val _columnIndexOfChannelName = StatementColumns.indexOf(__sql, "channelName")
				val _columnIndexOfUuid = StatementColumns.indexOf(__sql, "uuid")
				val _columnIndexOfIsActive = StatementColumns.indexOf(__sql, "isActive")
				val _columnIndexOfIsWrong = StatementColumns.indexOf(__sql, "isWrong")
				val _columnIndexOfWeek = StatementColumns.indexOf(__sql, "week")
				val _columnIndexOfVersion = StatementColumns.indexOf(__sql, "version")
				val _columnIndexOfActors = StatementColumns.indexOf(__sql, "actors")
				val _columnIndexOfAge = StatementColumns.indexOf(__sql, "age")
				val _columnIndexOfCategory = StatementColumns.indexOf(__sql, "category")
				val _columnIndexOfCountry = StatementColumns.indexOf(__sql, "country")
				val _columnIndexOfDesc = StatementColumns.indexOf(__sql, "desc")
				val _columnIndexOfDirectors = StatementColumns.indexOf(__sql, "directors")
				val _columnIndexOfGenres = StatementColumns.indexOf(__sql, "genres")
				val _columnIndexOfImages = StatementColumns.indexOf(__sql, "images")
				val _columnIndexOfImdbRating = StatementColumns.indexOf(__sql, "imdbRating")
				val _columnIndexOfImdbURL = StatementColumns.indexOf(__sql, "imdbURL")
				val _columnIndexOfIsLive = StatementColumns.indexOf(__sql, "isLive")
				val _columnIndexOfIsPremier = StatementColumns.indexOf(__sql, "isPremier")
				val _columnIndexOfKpRating = StatementColumns.indexOf(__sql, "kpRating")
				val _columnIndexOfKpURL = StatementColumns.indexOf(__sql, "kpURL")
				val _columnIndexOfSubTitle = StatementColumns.indexOf(__sql, "subTitle")
				val _columnIndexOfYear = StatementColumns.indexOf(__sql, "year")
				val _columnIndexOfPresenters = StatementColumns.indexOf(__sql, "presenters")

				// If no row matches, the loop body never runs and an empty list is returned.
				val _result = ArrayList<ReminderCD>()
				while (__sql.step()) {
					val _tmpProgramId: String
					_tmpProgramId = __sql.getText(_columnIndexOfProgramId)
					val _tmpName: String
					_tmpName = __sql.getText(_columnIndexOfName)
					val _tmpStart: Long
					_tmpStart = __sql.getLong(_columnIndexOfStart)
					val _tmpStop: Long
					_tmpStop = __sql.getLong(_columnIndexOfStop)
					val _tmpChannelId: String
					_tmpChannelId = __sql.getText(_columnIndexOfChannelId)
					val _tmpTimeshift: Int
					// The integer column is read as a Long and narrowed with toInt, which keeps
					// only the low 32 bits of values outside the Int range.
					_tmpTimeshift = __sql.getLong(_columnIndexOfTimeshift).toInt()
					val _tmpChannelBothId: String
					_tmpChannelBothId = __sql.getText(_columnIndexOfChannelBothId)
					val _tmpChannelUUID: String
					_tmpChannelUUID = __sql.getText(_columnIndexOfChannelUUID)
					val _tmpChannelNumber: Int
					_tmpChannelNumber = __sql.getLong(_columnIndexOfChannelNumber).toInt()
					val _tmpChannelName: String
					_tmpChannelName = __sql.getText(_columnIndexOfChannelName)
					val _tmpUuid: String
					_tmpUuid = __sql.getText(_columnIndexOfUuid)
					val _tmpIsActive: Boolean
					val _tmp: Int
					_tmp = __sql.getLong(_columnIndexOfIsActive).toInt()
					// Flags are stored as integers, and any nonzero value counts as true, so 1 or
					// 2 both give true and 0 gives false.
					_tmpIsActive = _tmp != 0
					val _tmpIsWrong: Boolean
					val _tmp_1: Int
					_tmp_1 = __sql.getLong(_columnIndexOfIsWrong).toInt()
					_tmpIsWrong = _tmp_1 != 0
					val _tmpWeek: String?
					_tmpWeek = if (__sql.isNull(_columnIndexOfWeek)) {
						null
					} else {
						__sql.getText(_columnIndexOfWeek)
					}
					val _tmpVersion: String?
					_tmpVersion = if (__sql.isNull(_columnIndexOfVersion)) {
						null
					} else {
						__sql.getText(_columnIndexOfVersion)
					}
					val _tmpActors: String?
					_tmpActors = if (__sql.isNull(_columnIndexOfActors)) {
						null
					} else {
						__sql.getText(_columnIndexOfActors)
					}
					val _tmpAge: String?
					_tmpAge = if (__sql.isNull(_columnIndexOfAge)) {
						null
					} else {
						__sql.getText(_columnIndexOfAge)
					}
					val _tmpCategory: String?
					_tmpCategory = if (__sql.isNull(_columnIndexOfCategory)) {
						null
					} else {
						__sql.getText(_columnIndexOfCategory)
					}
					val _tmpCountry: String?
					_tmpCountry = if (__sql.isNull(_columnIndexOfCountry)) {
						null
					} else {
						__sql.getText(_columnIndexOfCountry)
					}
					val _tmpDesc: String?
					_tmpDesc = if (__sql.isNull(_columnIndexOfDesc)) {
						null
					} else {
						__sql.getText(_columnIndexOfDesc)
					}
					val _tmpDirectors: String?
					_tmpDirectors = if (__sql.isNull(_columnIndexOfDirectors)) {
						null
					} else {
						__sql.getText(_columnIndexOfDirectors)
					}
					val _tmpGenres: String?
					_tmpGenres = if (__sql.isNull(_columnIndexOfGenres)) {
						null
					} else {
						__sql.getText(_columnIndexOfGenres)
					}
					val _tmpImages: String?
					_tmpImages = if (__sql.isNull(_columnIndexOfImages)) {
						null
					} else {
						__sql.getText(_columnIndexOfImages)
					}
					val _tmpImdbRating: String?
					_tmpImdbRating = if (__sql.isNull(_columnIndexOfImdbRating)) {
						null
					} else {
						__sql.getText(_columnIndexOfImdbRating)
					}
					val _tmpImdbURL: String?
					_tmpImdbURL = if (__sql.isNull(_columnIndexOfImdbURL)) {
						null
					} else {
						__sql.getText(_columnIndexOfImdbURL)
					}
					val _tmpIsLive: Boolean
					val _tmp_2: Int
					_tmp_2 = __sql.getLong(_columnIndexOfIsLive).toInt()
					_tmpIsLive = _tmp_2 != 0
					val _tmpIsPremier: Boolean
					val _tmp_3: Int
					_tmp_3 = __sql.getLong(_columnIndexOfIsPremier).toInt()
					_tmpIsPremier = _tmp_3 != 0
					val _tmpKpRating: String?
					_tmpKpRating = if (__sql.isNull(_columnIndexOfKpRating)) {
						null
					} else {
						__sql.getText(_columnIndexOfKpRating)
					}
					val _tmpKpURL: String?
					_tmpKpURL = if (__sql.isNull(_columnIndexOfKpURL)) {
						null
					} else {
						__sql.getText(_columnIndexOfKpURL)
					}
					val _tmpSubTitle: String?
					_tmpSubTitle = if (__sql.isNull(_columnIndexOfSubTitle)) {
						null
					} else {
						__sql.getText(_columnIndexOfSubTitle)
					}
					val _tmpYear: String?
					_tmpYear = if (__sql.isNull(_columnIndexOfYear)) {
						null
					} else {
						__sql.getText(_columnIndexOfYear)
					}
					val _tmpPresenters: String?
					_tmpPresenters = if (__sql.isNull(_columnIndexOfPresenters)) {
						null
					} else {
						__sql.getText(_columnIndexOfPresenters)
					}
					// The argument order must match the ReminderCD constructor's parameter order,
					// because the values are passed by position.
					_result.add(ReminderCD(_tmpProgramId, _tmpName, _tmpStart, _tmpStop, _tmpChannelId, _tmpTimeshift, _tmpChannelBothId, _tmpChannelUUID, _tmpChannelNumber, _tmpChannelName, _tmpUuid, _tmpIsActive, _tmpIsWrong, _tmpWeek, _tmpVersion, _tmpActors, _tmpAge, _tmpCategory, _tmpCountry, _tmpDesc, _tmpDirectors, _tmpGenres, _tmpImages, _tmpImdbRating, _tmpImdbURL, _tmpIsLive, _tmpIsPremier, _tmpKpRating, _tmpKpURL, _tmpSubTitle, _tmpYear, _tmpPresenters))
				}
				// The list is returned from inside try, and the finally block still closes the
				// statement afterwards; every row has already been copied out by then.
				_result
			} finally {
				__sql.close()
			}
		}

		2 -> {
			val timestamp = timestamp
			val key = key
			// The timestamp binds to the first placeholder and the id to the second, which is the
			// reverse of the order the other branches use.
			val __sql = _connection.prepare("UPDATE workspec SET schedule_requested_at=? WHERE id=?")
			try {
				var _argIndex = 1
				__sql.bindLong(_argIndex, timestamp)
				_argIndex = 2
				__sql.bindText(_argIndex, key)
				__sql.step()
				// Called after step and before the statement is closed, so its result is the value
				// this branch returns.
				DbChanges.totalChangedRows(_connection)
			} finally {
				__sql.close()
			}
		}

		else -> {
			val timestamp = timestamp
			val key = key
			// This branch has no explicit kind, so any unrecognised kind writes last_enqueue_time
			// rather than failing.
			val __sql = _connection.prepare("UPDATE workspec SET last_enqueue_time=? WHERE id=?")
			try {
				var _argIndex = 1
				__sql.bindLong(_argIndex, timestamp)
				_argIndex = 2
				__sql.bindText(_argIndex, key)
				__sql.step()
			} finally {
				__sql.close()
			}
			// Unlike kind 2, this update does not report a change count.
			Unit
		}
	}
}
