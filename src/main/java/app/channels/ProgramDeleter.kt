/*
 * Runs against a SQLite connection and, depending on kind, either upserts ids through the DAO's
 * adapter or deletes the matching program and program version rows. The delete builds two IN
 * queries with one placeholder per id and binds the same ids to both.
 */
package app.channels

import androidx.room.util.appendPlaceholders
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection

class ProgramDeleter(
    @JvmField val owner: ProgramDao,
    @JvmField val ids: List<Any?>,
    @JvmField val kind: Int,
) : Function1<Any?, kotlin.Unit> {

    override fun invoke(p1: Any?): kotlin.Unit {
        val connection = p1 as SQLiteConnection
        // Any nonzero kind takes the upsert path and skips both deletes.
        if (kind != 0) {
            owner.__upsertionAdapterOfProgramEntry.insert(connection, ids)
            return kotlin.Unit
        }

        val store = owner

        // Delete the programs of the given channels
        val builder = StringBuilder()
        builder.append("delete from program where channelBothId in (")
        // The placeholder count equals ids.size, so each id binds to exactly one parameter.
        appendPlaceholders(builder, ids.size)
        val sql = builder.append(")").toString()
        val database = store.__db
        // With read-only false and in-transaction true, each delete runs as its own write
        // transaction.
        performBlocking(database, false, true, DbQueryAction<Unit>(0, sql, ids as List<String>))

        // Delete the program versions with the given ids
        val versionBuilder = StringBuilder()
        versionBuilder.append("delete from programversion where bothId in (")
        appendPlaceholders(versionBuilder, ids.size)
        val versionSql = versionBuilder.append(")").toString()
        // The same ids are bound here, this time matched against bothId.
        performBlocking(database, false, true, DbQueryAction<Unit>(1, versionSql, ids as List<String>))
        return kotlin.Unit
    }
}
