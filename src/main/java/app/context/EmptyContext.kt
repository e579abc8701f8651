/*
 * Acts as the identity context: no key is found, fold returns initial, plus yields the other
 * context and minusKey changes nothing.
 */
package app.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

internal object EmptyContext : CoroutineContext, Serializable {
    override fun <E : Element> get(key: Key<E>): E? = null

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R = initial

    override fun plus(context: CoroutineContext): CoroutineContext = context

    override fun minusKey(key: Key<*>): CoroutineContext = this

    override fun hashCode(): Int = 0

    override fun toString(): String = "EmptyCoroutineContext"

    /**
     * Deserializing yields the singleton, so the === EmptyContext check in
     * CombinedContext.minusKey still holds.
     */
    private fun readResolve(): Any = EmptyContext
}
