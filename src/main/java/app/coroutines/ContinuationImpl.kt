package app.coroutines

import app.context.Continuation
import app.context.ContinuationInterceptor
import app.context.CoroutineContext
import app.jobs.CancellableContinuation
import app.jobs.Subject
import app.scope.DispatchSymbols
import app.scope.DispatchedContinuation

abstract class ContinuationImpl(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?
) : RestartableContinuation(completion) {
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
            ?: (context[ContinuationInterceptor]?.let { DispatchedContinuation(it as Subject, this) } ?: this)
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
            while (DispatchedContinuation.stateUpdater.get(dispatched) === DispatchSymbols.CLAIMED) {
            }
            // Call release function on the concrete type.
            (DispatchedContinuation.stateUpdater.get(dispatched) as? CancellableContinuation<*>)?.releaseClaimedContinuation()
        }

        // Written in every branch, including when nothing was intercepted.
        this.intercepted = DispatchedState.RESET
    }
}
