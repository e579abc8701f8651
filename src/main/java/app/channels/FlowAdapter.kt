/*
 * Puts one of several flow sources behind a single Flow type, with mode choosing how wrapped is
 * cast and collected. Modes 0, 1 and any mode above 3 collect a wrapped Flow through a
 * CollectorAdapter, each with its own code. Mode 2 runs a suspend block, and mode 3 combines an
 * array of flows. The file-level suppression lets the class reach internal kotlinx.coroutines
 * members such as SafeCollector and combineInternal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.channels

import app.work.constraints.ConstraintsFlowArray
import app.work.constraints.ConstraintsFlowCollector
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.flow.internal.combineInternal

internal class FlowAdapter(private val mode: Int, private val wrapped: Any) : Flow<Any?> {

    // Конструктор для потока из suspend-блока
    constructor(block: suspend (FlowCollector<Any?>) -> Any?) : this(2, block)

    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (mode) {
            0 -> {
                (wrapped as Flow<Any?>).collect(CollectorAdapter(collector, 3))
            }
            1 -> {
                val flow = wrapped as Flow<Any?>
                flow.collect(CollectorAdapter(collector, 7))
            }
            2 -> {
                val block = wrapped as suspend (FlowCollector<Any?>) -> Any?
                val safeCollector = SafeCollector(collector, currentCoroutineContext())
                try {
                    block.invoke(safeCollector)
                } finally {
                    safeCollector.releaseIntercepted()
                }
            }
            3 -> {
                val flows = wrapped as Array<Flow<Any?>>
                collector.combineInternal(flows, ConstraintsFlowArray(flows), ConstraintsFlowCollector(3, null))
            }
            else -> {
                val source = wrapped as Flow<Any?>
                source.collect(CollectorAdapter(collector, 20))
            }
        }
    }
}
