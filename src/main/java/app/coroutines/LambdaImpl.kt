package app.coroutines

import app.context.Continuation
import kotlin.jvm.internal.Reflection

/**
 * Both arity and toString are final here, so subclasses cannot change how the lambda prints.
 */
abstract class LambdaImpl(final override val arity: Int, completion: Continuation<Any?>?) :
    SuspendFunctionBase(completion), kotlin.jvm.internal.FunctionBase<Any?> {
    final override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this) // this is lambda
        else
            super.toString() // this is continuation
}
