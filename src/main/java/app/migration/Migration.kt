package app.migration

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.driver.SupportSQLiteConnection

abstract class Migration(val startVersion: Int, val endVersion: Int) {
    /**
     * Applies incremental changes associated with this step to the given [connection].
     *
     * For implementation with a [SupportDatabase] see the other overload of the function [migrate].
     */
    open fun migrate(connection: SQLiteConnection) {
        // Only SupportConnection can be routed to the SupportDatabase overload. Any other
        // connection type needs this method overridden.
        val supportDb = if (connection is SupportSQLiteConnection) {
            connection.db
        } else {
            throw NotImplementedError(
                "Migration functionality with a provided SQLiteDriver " +
                    "requires overriding the migrate(SQLiteConnection) function.",
            )
        }
        migrate(supportDb)
    }

    /**
     * Applies incremental changes to the [db] database.
     *
     * For implementation with a [SQLiteConnection] override the other overload of the function [migrate].
     */
    open fun migrate(db: SupportSQLiteDatabase) {
        // Throws by default, so a subclass must override at least one overload. Overriding neither
        // fails on the first migrate call.
        throw NotImplementedError(
            "Migration functionality with a SupportSQLiteDatabase (without a " +
                "provided SQLiteDriver) requires overriding the migrate(SupportSQLiteDatabase) function.",
        )
    }
}
