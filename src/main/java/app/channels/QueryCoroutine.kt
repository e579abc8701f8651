@file:Suppress("INVISIBLE_REFERENCE")

package app.channels

import androidx.room.coroutines.RawConnectionAccessor

class QueryCoroutine(private val kind: Int, private val block: (Any?) -> Any?) {
    suspend operator fun invoke(receiver: Any): Any? = when (kind) {
        // kinds 0 and 1 run the block only for its side effect
        0, 1 -> {
            block(receiver)
            Unit
        }
        // the other kinds hand the block the raw connection and return its result
        else -> {
            // This throws ClassCastException when the receiver is not a RawConnectionAccessor.
            val accessor = receiver as RawConnectionAccessor
            block(accessor.rawConnection)
        }
    }
}
