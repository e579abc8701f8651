/*
 * Applies one of three DAO writes to a list on a given connection, chosen by mode. Mode 0 deletes
 * through pendingDeletes, mode 1 inserts through programsCache, and any other mode renames
 * channels.
 */
package app.channels

import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection

internal class ProgramUpdateAction(private val owner: ChannelStore, private val list: List<Any?>, private val mode: Int) : Function1<SQLiteConnection, Any> {
    override fun invoke(conn: SQLiteConnection): Any {
        when (mode) {
            0 -> owner.pendingDeletes.handleMultiple(conn, list)
            1 -> owner.programsCache.insert(conn, list)
            else -> {
                // mode 2
                @Suppress("UNCHECKED_CAST")
                val pairList = list as List<Pair<*, *>>
                // Each element must be a Pair of a String channel ID and a String name, or the
                // casts throw. Each pair runs ChannelRenameAction in modes 2 and 3, each in its
                // own writable transaction.
                for (item in pairList) {
                    val channelId = item.first as String
                    val name = item.second as String
                    performBlocking(
                        owner.database,
                        false,
                        true,
                        ChannelRenameAction(name, channelId, 2)
                    )
                    performBlocking(
                        owner.database,
                        false,
                        true,
                        ChannelRenameAction(name, channelId, 3)
                    )
                }
            }
        }
        return Unit
    }
}
