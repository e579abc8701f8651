package app.async

class ContextBlockContinuation(
	completion: ea.c_2,
	context: ea.h_2,
	@JvmField val block: oa.p_2,
	@JvmField val receiver: ea.c_2
) : ga.c_2(completion, context) {

	@JvmField
	var label = 0

	// Label 0 runs the block once; label 1 hands back the result it was resumed with.
	override fun invokeSuspend(result: Any?): Any? {
		val state = label
		if (state != 0) {
			if (state != 1) {
				throw IllegalStateException("This coroutine had already completed")
			}
			label = 2
			aa.a_2.f(result)
			return result
		}
		// Set before running the block, so a later resume returns its result rather than rerunning
		// the block.
		label = 1
		aa.a_2.f(result)
		return block.invoke(receiver, this)
	}
}
