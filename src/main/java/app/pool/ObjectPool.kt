/*
 * A fixed-capacity stack of reusable instances implementing Pools.Pool. release pushes an instance
 * and acquire pops the one most recently released. The slot is nulled on acquire, so the pool
 * keeps no reference to an instance it has handed out.
 */
package app.pool

import androidx.core.util.Pools.Pool

@Suppress("UNCHECKED_CAST")
open class ObjectPool<T : Any>(maxPoolSize: Int = 256) : Pool<T> {
    private val items: Array<Any?>
    private var size: Int = 0

    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        items = arrayOfNulls<Any?>(maxPoolSize)
    }

    override fun release(instance: T): Boolean {
        // Scans every slot, so release costs time linear in the capacity and throws
        // IllegalStateException if the same instance is released twice.
        check(!items.any { it === instance }) { "Already in the pool!" }
        if (size < items.size) {
            items[size] = instance
            size++
            return true
        }
        // When the pool is full, the instance is not stored and stays with the caller.
        return false
    }

    override fun acquire() = if (size > 0) {
        size--
        val result = items[size]
        items[size] = null
        result as T
    } else {
        null
    }

    // Stores the instance without the duplicate check; does nothing when the pool is full.
    fun addUnchecked(instance: T) {
        if (size < items.size) {
            items[size] = instance
            size++
        }
    }
}
