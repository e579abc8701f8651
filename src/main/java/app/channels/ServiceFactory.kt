/*
 * Builds the object chosen by kind on every invoke: coroutine dispatchers and scopes backed by new
 * executors, reflective handles to SQLiteDatabase internals, a CategoryHelper, or fixed Unit or
 * true values. Nothing is cached, so a caller that needs one shared instance must keep the first
 * result.
 */
package app.channels

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteTransactionListener
import android.os.CancellationSignal
import app.category.CategoryHelper
import java.lang.reflect.Method
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

class ServiceFactory(private val kind: Int) : () -> Any? {
    /**
     * The second argument is ignored, so ServiceFactory(k, x) behaves exactly like
     * ServiceFactory(k).
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(kind: Int, ignored: Any?) : this(kind)

    override fun invoke(): Any? = when (kind) {
        // Kinds 0, 2 and 7 wrap a new single-thread executor, so tasks on that dispatcher run one
        // at a time, while kind 1 runs up to four in parallel.
        0 -> Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        1 -> Executors.newFixedThreadPool(4).asCoroutineDispatcher()
        2 -> Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        3 -> {
            // Reflective lookup; yields null when the method is not available
            var method: Method? = null
            try {
                val declaredMethod = SQLiteDatabase::class.java.getDeclaredMethod("getThreadSession")
                // Setting isAccessible is required to invoke a non-public method reflectively.
                declaredMethod.isAccessible = true
                method = declaredMethod
            } catch (e: Throwable) {
            }
            method
        }
        4 -> {
            // Looked up on the return type of the method resolved in case 3
            var method: Method? = null
            try {
                // Case 3 is evaluated afresh on each call, so the first lookup is repeated every
                // time.
                val value = ServiceFactory(3).invoke() as Method?
                val returnType = value?.returnType
                if (returnType != null) {
                    method = returnType.getDeclaredMethod(
                        "beginTransaction",
                        Int::class.javaPrimitiveType,
                        SQLiteTransactionListener::class.java,
                        Int::class.javaPrimitiveType,
                        CancellationSignal::class.java,
                    )
                }
            } catch (e: Throwable) {
            }
            method
        }
        // SupervisorJob keeps a failed child coroutine from cancelling its siblings or the scope.
        5 -> CoroutineScope(SupervisorJob() + Executors.newSingleThreadExecutor().asCoroutineDispatcher())
        6 -> CoroutineScope(SupervisorJob() + Executors.newSingleThreadExecutor().asCoroutineDispatcher())
        7 -> Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        8 -> CategoryHelper()
        // Kinds 10 and 19 return Unit, and every other unmatched kind, such as 9, returns true.
        10 -> Unit
        19 -> Unit
        else -> true
    }
}
