/*
 * Applies a batch of schedule changes through a ChannelStore, picking the path by kind. Each write
 * is a separate performBlocking call on the store's database with a writable transaction
 * requested.
 */
package app.channels

class ScheduleUpdateAction(
    val st: ChannelStore,
    val arg: ArrayList<*>,
    val others: ArrayList<*>,
    val kind: Int
) : (androidx.sqlite.SQLiteConnection) -> Unit {

    override fun invoke(pt: androidx.sqlite.SQLiteConnection) {
        when (kind) {
            0 -> {
                // BatchInsertAction kind 5 runs on arg before replaceChannels stores others.
                androidx.room.util.performBlocking(st.database, false, true, BatchInsertAction(st, arg as ArrayList<String>, 5))
                st.replaceChannels(others)
            }

            else -> {
                val database = st.database
                // Each entry pairs a uuid with a value.
                for (pair in arg as Iterable<Pair<*, *>>) {
                    val uuid = pair.first as String
                    val value = (pair.second as Number).toInt()
                    androidx.room.util.performBlocking(database, false, true, UpdateQuery(uuid, value, 4))
                }
                for (pair in others as Iterable<Pair<*, *>>) {
                    val uuid = pair.first as String
                    val value = (pair.second as Number).toInt()
                    androidx.room.util.performBlocking(database, false, true, UpdateQuery(uuid, value, 3))
                }
            }
        }
    }
}
