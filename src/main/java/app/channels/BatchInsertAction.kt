/*
 * Runs one bulk write over a list of uuids on an SQLite connection, choosing the write by kind:
 * kinds 1 to 7 hand the whole list to one of the store's caches or to pendingUpdates, while kind 0
 * and every other value loop over the list themselves.
 */
package app.channels

import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection

class BatchInsertAction(
    private val store: ChannelStore,
    private val uuids: ArrayList<String>,
    private val kind: Int,
) : Function1<SQLiteConnection, Unit> {
    override fun invoke(connection: SQLiteConnection) {
        // Kind 0 and the else branch ignore the passed connection and make one performBlocking
        // call on store.database per uuid, each with inTransaction set.
        when (kind) {
            0 -> {
                for ((key, value) in uuids.withIndex()) {
                    performBlocking(
                        store.database,
                        isReadOnly = false,
                        inTransaction = true,
                        block = UpdateQuery(key, value, 3),
                    )
                }
            }

            1 -> store.reminderCache.insert(connection, uuids)
            2 -> store.settingsCache.insert(connection, uuids)
            3 -> store.historyCache.insert(connection, uuids)
            4 -> store.pendingUpdates.handleMultiple(connection, uuids)
            5 -> store.channelsCache.insert(connection, uuids)
            6 -> store.bookmarksCache.insert(connection, uuids)
            7 -> store.genresCache.insert(connection, uuids)
            else ->
                for ((i, uuid) in uuids.withIndex()) {
                    performBlocking(
                        store.database,
                        isReadOnly = false,
                        inTransaction = true,
                        block = ChannelNumberUpdate(i + 1, i, uuid),
                    )
                }
        }
    }
}
