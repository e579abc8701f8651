package app.async

class BlockStartContinuation(
	completion: ea.c_2,
	@JvmField val receiver: ea.c_2,
	@JvmField val block: oa.p_2
) : ga.g(completion) {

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
		// Set before the block runs, so a resume after suspension returns the result instead of
		// rerunning it.
		label = 1
		aa.a_2.f(result)
		return block.invoke(receiver, this)
	}
}
