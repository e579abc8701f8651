/*
 * Wraps a two-argument suspend block so it can run as a restricted continuation. The first resume
 * calls the block with the stored receiver and this object as its continuation. A later resume
 * returns whatever result the block suspended for.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.async

import kotlin.coroutines.Continuation

class BlockStartContinuation(
	completion: Continuation<Any?>,
	@JvmField val receiver: Continuation<Any?>,
	@JvmField val block: Function2<Any?, Continuation<Any?>, Any?>
) : kotlin.coroutines.jvm.internal.RestrictedContinuationImpl(completion) {

	@JvmField
	var label = 0

	// Label 0 runs the block once; label 1 hands back the result it was resumed with.
	override fun invokeSuspend(result: Result<Any?>): Any? {
		val state = label
		if (state != 0) {
			if (state != 1) {
				throw IllegalStateException("This coroutine had already completed")
			}
			// Moving to 2 means any further resume throws, so the result is handed back at most
			// once.
			label = 2
			result.throwOnFailure()
			return result.getOrNull()
		}
		label = 1
		result.throwOnFailure()
		return block.invoke(receiver, this)
	}
}
