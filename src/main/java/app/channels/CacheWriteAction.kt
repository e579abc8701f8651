package app.channels

import androidx.sqlite.SQLiteConnection
import app.model.ChannelTag

/**
 * Запись списка сущностей через один из адаптеров DAO в рамках соединения
 */
internal class CacheWriteAction(private val store: ProgramDao, private val items: List<ChannelTag>, private val mode: Int) : Function1<SQLiteConnection, Any> {
    override fun invoke(conn: SQLiteConnection): Any {
        when (mode) {
            // Both adapters run on the caller's connection. Mode 0 deletes the version rows, and
            // any other mode inserts them.
            0 -> store.__deletionAdapterOfProgramVersion.handleMultiple(conn, items)
            else -> store.__insertAdapterOfProgramVersion.insert(conn, items)
        }
        return Unit
    }
}
