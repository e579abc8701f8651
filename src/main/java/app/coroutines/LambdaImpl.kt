/*
 * Base for suspend lambdas built on a restricted continuation with a fixed arity; toString prints
 * the lambda form when there is no completion and the continuation form otherwise.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Reflection

abstract class LambdaImpl(final override val arity: Int, completion: Continuation<Any?>?) :
    kotlin.coroutines.jvm.internal.RestrictedContinuationImpl(completion), kotlin.jvm.internal.FunctionBase<Any?> {
    final override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this) // this is lambda
        else
            super.toString() // this is continuation
}
