/*
 * Runs one of three fixed SQL statements on an SQLiteConnection, picking by kind and binding arg
 * as the only parameter. Each branch prepares a statement, binds arg widened to Long at index 1,
 * steps it and closes it in a finally block, so the statement is released even when binding,
 * column lookup or reading throws. Kind 0 returns Unit after the update, while kinds 1 and 2 run
 * the same select and mapping and return a FilterEntity or null.
 */
package app.channels

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import app.model.FilterEntity

// kind 0 sets every tag's active flag, kinds 1 and 2 load a filter by id,
// any other kind throws.
class ConnectionQuery(val arg: Int, val kind: Int) : (Any) -> Any? {

    /**
     * The pt argument must be an SQLiteConnection for every kind; any other type throws
     * ClassCastException at the cast.
     */
    override fun invoke(pt: Any): Any? = when (kind) {
        0 -> {
            val conn = pt as SQLiteConnection
            // The update has no where clause, so every TagCD row gets arg as isActive; for example
            // arg 0 writes 0 into each row.
            val st = conn.prepare("update TagCD set isActive = ?")
            try {
                st.bindLong(1, arg.toLong())
                // One step runs the update, and its boolean result is ignored because an update
                // yields no rows.
                st.step()
            } finally {
                // Closing in finally releases the prepared statement even if bindLong or step
                // throws.
                st.close()
            }
            // Unit is the branch's value and so the result of invoke for kind 0.
            Unit
        }

        1 -> {
            val conn = pt as SQLiteConnection
            // Binds arg as the id, so with arg 7 the select looks for the FilterCD row whose id is
            // 7.
            val st = conn.prepare("select * from FilterCD where id = ?")
            try {
                st.bindLong(1, arg.toLong())
                // All sixteen indexes are looked up by name before stepping, so column order in
                // the result does not matter, but a missing column throws before any row is read.
                val col0 = getColumnIndexOrThrow(st, "id")
                val col1 = getColumnIndexOrThrow(st, "name")
                val col2 = getColumnIndexOrThrow(st, "mondayStart")
                val col3 = getColumnIndexOrThrow(st, "mondayStop")
                val col4 = getColumnIndexOrThrow(st, "tuesdayStart")
                val col5 = getColumnIndexOrThrow(st, "tuesdayStop")
                val col6 = getColumnIndexOrThrow(st, "wednesdayStart")
                val col7 = getColumnIndexOrThrow(st, "wednesdayStop")
                val col8 = getColumnIndexOrThrow(st, "thursdayStart")
                val col9 = getColumnIndexOrThrow(st, "thursdayStop")
                val col10 = getColumnIndexOrThrow(st, "fridayStart")
                val col11 = getColumnIndexOrThrow(st, "fridayStop")
                val col12 = getColumnIndexOrThrow(st, "saturdayStart")
                val col13 = getColumnIndexOrThrow(st, "saturdayStop")
                val col14 = getColumnIndexOrThrow(st, "sundayStart")
                val col15 = getColumnIndexOrThrow(st, "sundayStop")
                var _result: FilterEntity?
                if (st.step()) {
                    // Each integer column is read as Long and narrowed with toInt, which keeps
                    // only the low 32 bits of a value outside the Int range.
                    val _tmpId = st.getLong(col0).toInt()
                    val _tmpName = st.getText(col1)
                    val _tmpMondayStart = st.getLong(col2).toInt()
                    val _tmpMondayStop = st.getLong(col3).toInt()
                    val _tmpTuesdayStart = st.getLong(col4).toInt()
                    val _tmpTuesdayStop = st.getLong(col5).toInt()
                    val _tmpWednesdayStart = st.getLong(col6).toInt()
                    val _tmpWednesdayStop = st.getLong(col7).toInt()
                    val _tmpThursdayStart = st.getLong(col8).toInt()
                    val _tmpThursdayStop = st.getLong(col9).toInt()
                    val _tmpFridayStart = st.getLong(col10).toInt()
                    val _tmpFridayStop = st.getLong(col11).toInt()
                    val _tmpSaturdayStart = st.getLong(col12).toInt()
                    val _tmpSaturdayStop = st.getLong(col13).toInt()
                    val _tmpSundayStart = st.getLong(col14).toInt()
                    val _tmpSundayStop = st.getLong(col15).toInt()
                    // Arguments follow FilterEntity's constructor order: id, name, then a start
                    // and stop pair for each day from Monday to Sunday.
                    _result = FilterEntity(_tmpId, _tmpName, _tmpMondayStart, _tmpMondayStop,
                            _tmpTuesdayStart, _tmpTuesdayStop, _tmpWednesdayStart, _tmpWednesdayStop,
                            _tmpThursdayStart, _tmpThursdayStop, _tmpFridayStart, _tmpFridayStop,
                            _tmpSaturdayStart, _tmpSaturdayStop, _tmpSundayStart, _tmpSundayStop)
                } else {
                    // No matching row gives null rather than an exception.
                    _result = null
                }
                _result
            } finally {
                st.close()
            }
        }

        // Kind 2 repeats kind 1's statement, binding and mapping line for line, so both return the
        // same FilterEntity or null for the same arg.
        2 -> {
            val conn = pt as SQLiteConnection
            val st = conn.prepare("select * from FilterCD where id = ?")
            try {
                st.bindLong(1, arg.toLong())
                val col0 = getColumnIndexOrThrow(st, "id")
                val col1 = getColumnIndexOrThrow(st, "name")
                val col2 = getColumnIndexOrThrow(st, "mondayStart")
                val col3 = getColumnIndexOrThrow(st, "mondayStop")
                val col4 = getColumnIndexOrThrow(st, "tuesdayStart")
                val col5 = getColumnIndexOrThrow(st, "tuesdayStop")
                val col6 = getColumnIndexOrThrow(st, "wednesdayStart")
                val col7 = getColumnIndexOrThrow(st, "wednesdayStop")
                val col8 = getColumnIndexOrThrow(st, "thursdayStart")
                val col9 = getColumnIndexOrThrow(st, "thursdayStop")
                val col10 = getColumnIndexOrThrow(st, "fridayStart")
                val col11 = getColumnIndexOrThrow(st, "fridayStop")
                val col12 = getColumnIndexOrThrow(st, "saturdayStart")
                val col13 = getColumnIndexOrThrow(st, "saturdayStop")
                val col14 = getColumnIndexOrThrow(st, "sundayStart")
                val col15 = getColumnIndexOrThrow(st, "sundayStop")
                var _result: FilterEntity?
                if (st.step()) {
                    val _tmpId = st.getLong(col0).toInt()
                    val _tmpName = st.getText(col1)
                    val _tmpMondayStart = st.getLong(col2).toInt()
                    val _tmpMondayStop = st.getLong(col3).toInt()
                    val _tmpTuesdayStart = st.getLong(col4).toInt()
                    val _tmpTuesdayStop = st.getLong(col5).toInt()
                    val _tmpWednesdayStart = st.getLong(col6).toInt()
                    val _tmpWednesdayStop = st.getLong(col7).toInt()
                    val _tmpThursdayStart = st.getLong(col8).toInt()
                    val _tmpThursdayStop = st.getLong(col9).toInt()
                    val _tmpFridayStart = st.getLong(col10).toInt()
                    val _tmpFridayStop = st.getLong(col11).toInt()
                    val _tmpSaturdayStart = st.getLong(col12).toInt()
                    val _tmpSaturdayStop = st.getLong(col13).toInt()
                    val _tmpSundayStart = st.getLong(col14).toInt()
                    val _tmpSundayStop = st.getLong(col15).toInt()
                    _result = FilterEntity(_tmpId, _tmpName, _tmpMondayStart, _tmpMondayStop,
                            _tmpTuesdayStart, _tmpTuesdayStop, _tmpWednesdayStart, _tmpWednesdayStop,
                            _tmpThursdayStart, _tmpThursdayStop, _tmpFridayStart, _tmpFridayStop,
                            _tmpSaturdayStart, _tmpSaturdayStop, _tmpSundayStart, _tmpSundayStop)
                } else {
                    _result = null
                }
                _result
            } finally {
                st.close()
            }
        }

        // The WorkManager query that stood here (WorkSpecDao's eligible work for scheduling) copied
        // library internals and is not part of the app.
        else -> throw IllegalArgumentException("kind $kind")
    }
}
