package app.channels

import android.os.Bundle

import kotlin.jvm.internal.Ref

/**
 * Kind 0 writes channels, sets and version through the store's database; any other kind sets the
 * flag and forwards the entry.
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
                a.a_2.B(database, false, true, ListQuery(store, channels, 6))
                a.a_2.B(database, false, true, ListQuery(store, sets, 7))
                a.a_2.B(database, false, true, StringQuery(version, 16))
                a.a_2.B(database, false, true, StringQuery(version, 15))
            }

            else -> {
                (first as Ref.BooleanRef).element = true

                // The flag is set before the call below, so it stays true even if that call
                // throws.
                val impl = second as p1.g
                val destination = third as m1.v_2
                val args = fourth as Bundle?
                val entry = value as m1.h_2

                impl.a(destination, args, entry, emptyList())
            }
        }
    }
}
