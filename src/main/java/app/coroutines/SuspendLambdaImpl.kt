package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Reflection

// This is a continuation for a suspend lambda and has an arity
abstract class SuspendLambdaImpl(
    override val arity: Int,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion),
    kotlin.jvm.internal.FunctionBase<Any?> {
    /**
     * Unlike LambdaImpl, this stays open. The context comes from completion, so it is unavailable
     * when completion is null.
     */
    override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this) // this is lambda
        else
            super.toString() // this is continuation
}
