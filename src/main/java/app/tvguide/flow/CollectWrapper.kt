/*
 * Adapts a stored suspend lambda into a flow step. The `kind` value decides how the incoming value
 * is unpacked before the lambda is called, and the lambda's result is emitted to the collector.
 * The casts are unchecked, so a lambda or value of the wrong shape fails at call time.
 */
package app.tvguide.flow

import kotlinx.coroutines.flow.FlowCollector

/**
 * `kind` 0 passes the value through unchanged and `kind` 1 unpacks four elements. Every other
 * `kind`, not just 2, unpacks five elements.
 */
class CollectWrapper(private val kind: Int, private val body: Any) {
    suspend operator fun invoke(collector: FlowCollector<Any?>, obj: Any?) {
        when (kind) {
            0 -> {
                val transform = body as suspend (Any?) -> Any?
                collector.emit(transform(obj))
            }
            1 -> {
                // The array's element order and types must match the lambda's parameters, or the
                // element casts throw ClassCastException.
                val array = obj as Array<*>
                val transform = body as suspend (String, List<*>, List<*>, List<*>) -> Any?
                collector.emit(
                    transform(
                        array[0] as String, array[1] as List<*>, array[2] as List<*>, array[3] as List<*>
                    )
                )
            }
            else -> {
                val array = obj as Array<*>
                val transform = body as suspend (Boolean, Boolean, Boolean, List<*>, List<*>) -> Any?
                collector.emit(
                    transform(
                        array[0] as Boolean, array[1] as Boolean, array[2] as Boolean, array[3] as List<*>, array[4] as List<*>
                    )
                )
            }
        }
    }
}
