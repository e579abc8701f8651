package channels

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection

/**
 * Base of the app's Room databases: gives SchemaOpenHelper the two RoomDatabase steps that only a
 * subclass may run, for the schema SchemaOpenHelper picks for this database.
 */
abstract class SchemaDatabase : RoomDatabase() {
    /** Called when a connection opens, so observers of the tables get notified of changes. */
    fun initInvalidationTracker(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)

    override fun clearAllTables() = performClear(false, *SchemaOpenHelper.tableNames(this))
}
