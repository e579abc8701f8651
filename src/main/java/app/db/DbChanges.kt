package app.db

import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection

/** Room's count of the rows the last statement on [connection] changed (DatabaseQueries 2). */
object DbChanges {
    fun totalChangedRows(connection: SQLiteConnection): Int = getTotalChangedRows(connection)
}
