package app.channels

import androidx.room.util.performBlocking

import kotlin.jvm.internal.Ref

/**
 * Kind 0 writes channels, sets and version through the store's database (Navigation's back-stack
 * entry branch was a copy of library internals and is out).
 */
class CallbackAction(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {

        when (kind) {

            0 -> {
                val store = first as ChannelStore
                val channels = second as ArrayList<*>
                val sets = third as ArrayList<*>
                val version = fourth as String

                val database = store.database

                // Each write runs as its own call, in this order: channels, sets, then the version
                // twice.
                performBlocking(database, false, true, BatchInsertAction(store, channels as ArrayList<String>, 7))
                performBlocking(database, false, true, ProgramUpdateAction(store, sets, 1))
                performBlocking(database, false, true, AppDatabaseQuery(version, 16))
                performBlocking(database, false, true, AppDatabaseQuery(version, 15))
            }
        }
    }
}
