/*
 * Implements one Flow whose collect behaviour is chosen by the integer kind, with first and second
 * holding that kind's inputs and cast back to their real types on every collection. Some kinds
 * wrap the downstream collector around an upstream flow. Others run a start action before the
 * upstream, retry the upstream while a predicate allows, end collection early through an abort
 * owned by their own collector, or combine several flows with a transform. The secondary
 * constructor fixes kind 5 for combining three flows.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.channels

import app.common.MergeTransform
import app.details.DetailsViewModel
import app.details.ForwardingCollector
import app.route.RouteFragment
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catchImpl
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

/**
 * Kind must match what first and second hold; a mismatch is not caught here and only fails with a
 * ClassCastException once collect runs.
 */
class CombinedFlow(
    @JvmField val first: Any?,
    @JvmField val kind: Int,
    @JvmField val second: Any?,
) : Flow<Any?> {

    /**
     * Kind 5 reads flows[0], flows[1] and flows[2], so the array needs at least three flows, and
     * any further ones are ignored.
     */
    constructor(flows: Array<Flow<*>>, transform: suspend (Any?, Any?, Any?) -> Any?) : this(flows, 5, transform)

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            0 -> {
                val upstream = first as Flow<Any?>
                val state = second as ChannelState
                upstream.collect(StateCollector(collector, state))
            }

            1 -> {
                val upstream = first as Flow<Any?>
                val viewModel = second as DetailsViewModel
                upstream.collect(ForwardingCollector(collector, 0, viewModel))
            }

            2 -> {
                val action = first as suspend FlowCollector<Any?>.() -> Unit
                val upstream = second as Flow<Any?>
                // Run the start action on a safe collector, then hand over to the upstream flow
                val safeCollector = SafeCollector(collector, coroutineContext)
                try {
                    safeCollector.action()
                } finally {
                    // This sits in finally so the safe collector is released even when the action
                    // throws; in that case the upstream is never collected.
                    safeCollector.releaseIntercepted()
                }
                // The upstream emits straight into the original collector, not through the safe
                // collector used for the action.
                upstream.collect(collector)
            }

            3 -> {
                val upstream = first as Flow<Any?>
                val predicate = second as suspend FlowCollector<Any?>.(Throwable, Long) -> Boolean
                // Re-collect the upstream flow for as long as the predicate allows a retry
                var attempt = 0L
                var shallRetry: Boolean
                do {
                    shallRetry = false
                    // Returns null when the upstream completes normally, otherwise the upstream's
                    // failure, which the predicate then judges.
                    val cause = upstream.catchImpl(collector)
                    if (cause != null) {
                        // The attempt count is zero-based; with a predicate allowing attempt < 2,
                        // the first and second failures retry and the third is rethrown, giving
                        // three collections in all.
                        if (collector.predicate(cause, attempt)) {
                            shallRetry = true
                            attempt++
                        } else {
                            throw cause
                        }
                    }
                } while (shallRetry)
            }

            4 -> {
                val upstream = first as CombinedFlow
                // The upstream is cast to CombinedFlow, so this kind only chains onto another
                // instance of this class.
                val stopCollector = ForwardingCollector(second as StopCondition, collector, 1)
                try {
                    upstream.collect(stopCollector)
                } catch (e: AbortFlowException) {
                    // Only the abort raised by this collector ends the collection normally
                    if (e.owner !== stopCollector) {
                        // Aborts owned by any other collector, for example a nested one, must keep
                        // propagating.
                        throw e
                    }
                    // The abort is swallowed, so this rethrows if the coroutine was cancelled
                    // meanwhile, keeping cancellation from being lost.
                    coroutineContext.ensureActive()
                }
            }

            5 -> {
                val flows = first as Array<Flow<Any?>>
                val transform = second as suspend (Any?, Any?, Any?) -> Any?
                collector.emitAll(combine(flows[0], flows[1], flows[2], transform))
            }

            6 -> {
                val flows = first as Array<Flow<Any?>>
                val transform = second as suspend (Array<Any?>) -> Any?
                collector.emitAll(combine(*flows, transform = transform))
            }

            7 -> {
                val flows = first as Array<Flow<Any?>>
                val transform = second as MergeTransform
                collector.emitAll(combine(*flows, transform = transform))
            }

            else -> {
                // Any kind outside 0 to 7 falls through to this branch.
                val upstream = first as Flow<Any?>
                val fragment = second as RouteFragment
                upstream.collect(ForwardingCollector(collector, 7, fragment))
            }
        }
    }
}
