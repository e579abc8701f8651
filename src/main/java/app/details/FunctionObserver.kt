/*
 * Adapts a one-argument function into a LiveData observer whose identity is the function itself.
 * onChanged passes each emitted value to the function. getFunctionDelegate, equals and hashCode
 * all defer to that same function, so two wrappers around one function act as one observer in any
 * collection that compares by equals. The kind value picks a when branch in every method, but each
 * branch does the same work, so kind never changes the outcome.
 */
package app.details

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards every change to the wrapped function.
class FunctionObserver(val callback: (Any?) -> Any?, val kind: Int = 0) : Observer<Any?>, FunctionAdapter {

    /**
     * Passes the emitted value, null included, straight to callback and drops whatever the
     * function returns; kind 7 and kind 99 make the same call.
     */
    override fun onChanged(p0: Any?) {
        when (kind) {
            0 -> callback.invoke(p0)
            1 -> callback.invoke(p0)
            2 -> callback.invoke(p0)
            3 -> callback.invoke(p0)
            4 -> callback.invoke(p0)
            5 -> callback.invoke(p0)
            6 -> callback.invoke(p0)
            7 -> callback.invoke(p0)
            8 -> callback.invoke(p0)
            9 -> callback.invoke(p0)
            10 -> callback.invoke(p0)
            11 -> callback.invoke(p0)
            12 -> callback.invoke(p0)
            else -> callback.invoke(p0)
        }
    }

    /**
     * Hands out the wrapped function so that equals, here or in another FunctionAdapter, can
     * compare delegates rather than wrapper objects.
     */
    override fun getFunctionDelegate(): Function<*> {
        return when (kind) {
            0 -> callback
            1 -> callback
            2 -> callback
            3 -> callback
            4 -> callback
            5 -> callback
            6 -> callback
            7 -> callback
            8 -> callback
            9 -> callback
            10 -> callback
            11 -> callback
            12 -> callback
            else -> callback
        }
    }

    /**
     * Equality needs only an object that is both an Observer and a FunctionAdapter with an equal
     * delegate; neither the other side's class nor its kind is checked, so FunctionObserver(f, 0)
     * equals FunctionObserver(f, 5).
     */
    override fun equals(other: Any?): Boolean {
        return when (kind) {
            0 -> other is Observer<*> && other is FunctionAdapter && callback == other.getFunctionDelegate()
            1 -> other is Observer<*> && other is FunctionAdapter && callback == other.getFunctionDelegate()
            2 -> other is Observer<*> && other is FunctionAdapter && callback == other.getFunctionDelegate()
            3 -> other is Observer<*> && other is FunctionAdapter && callback == other.getFunctionDelegate()
            4 -> other is Observer<*> && other is FunctionAdapter && callback == other.getFunctionDelegate()
            5 -> other is Observer<*> && other is FunctionAdapter && callback == other.getFunctionDelegate()
            6 -> other is Observer<*> && other is FunctionAdapter && callback == other.getFunctionDelegate()
            7 -> other is Observer<*> && other is FunctionAdapter && callback == other.getFunctionDelegate()
            8 -> other is Observer<*> && other is FunctionAdapter && callback == other.getFunctionDelegate()
            9 -> other is Observer<*> && other is FunctionAdapter && callback == other.getFunctionDelegate()
            10 -> other is Observer<*> && other is FunctionAdapter && callback == other.getFunctionDelegate()
            11 -> other is Observer<*> && other is FunctionAdapter && callback == other.getFunctionDelegate()
            12 -> other is Observer<*> && other is FunctionAdapter && callback == other.getFunctionDelegate()
            else -> other is Observer<*> && other is FunctionAdapter && callback == other.getFunctionDelegate()
        }
    }

    /**
     * Hashes the function alone, which matches equals, since equals also ignores kind.
     */
    override fun hashCode(): Int {
        return when (kind) {
            0 -> callback.hashCode()
            1 -> callback.hashCode()
            2 -> callback.hashCode()
            3 -> callback.hashCode()
            4 -> callback.hashCode()
            5 -> callback.hashCode()
            6 -> callback.hashCode()
            7 -> callback.hashCode()
            8 -> callback.hashCode()
            9 -> callback.hashCode()
            10 -> callback.hashCode()
            11 -> callback.hashCode()
            12 -> callback.hashCode()
            else -> callback.hashCode()
        }
    }
}
