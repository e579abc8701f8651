package app.db

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement

/** Room's column lookup by name for a prepared statement (DatabaseQueries 1). */
object StatementColumns {
    fun indexOf(statement: SQLiteStatement, name: String): Int = getColumnIndexOrThrow(statement, name)
}
