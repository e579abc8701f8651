package app.database

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection

/** Room's performBlocking, for callers that reach it as DatabaseExecutor.performBlocking. */
object DatabaseExecutor {
    fun <R> performBlocking(db: RoomDatabase, isReadOnly: Boolean, inTransaction: Boolean, block: (SQLiteConnection) -> R): R =
        androidx.room.util.performBlocking(db, isReadOnly, inTransaction, block)
}
