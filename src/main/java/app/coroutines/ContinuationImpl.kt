@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.CompletedContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.internal.DispatchedContinuation

abstract class ContinuationImpl(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?
) : BaseContinuationImpl(completion) {
    /**
     * Takes the context from completion, so a null completion makes every context access throw.
     */
    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    // Cached result of intercepted(); replaced by a marker once released.
    @kotlin.jvm.Transient
    private var intercepted: Continuation<Any?>? = null

    /**
     * Throws NullPointerException when constructed without a context.
     */
    public override val context: CoroutineContext
        get() = _context!!

    // Wraps this continuation for the context's interceptor once and caches the result.
    fun intercepted(): Continuation<Any?> =
        intercepted
            ?: (context[ContinuationInterceptor]?.let { DispatchedContinuation(it as CoroutineDispatcher, this) } ?: this)
                .also { intercepted = it }

    /**
     * Only a DispatchedContinuation wrapper is released. If intercepted() never ran, or returned
     * this, only the marker is written.
     */
    public override fun releaseIntercepted() {
        val intercepted = intercepted

        if (intercepted != null && intercepted !== this) {
            // Corresponding context and interceptor
            val interceptor = context[ContinuationInterceptor]!!

            // The state is read again once it leaves CLAIMED.
            val dispatched = intercepted as DispatchedContinuation<*>
            // Busy-wait while the state is marked as claimed.
            dispatched.awaitReusability()
            // Call release function on the concrete type.
            dispatched.release()
        }

        // Written in every branch, including when nothing was intercepted.
        this.intercepted = CompletedContinuation
    }
}
