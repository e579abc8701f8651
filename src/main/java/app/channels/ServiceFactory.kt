package app.channels

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteTransactionListener
import android.os.CancellationSignal
import app.category.CategoryHelper
import app.time.Clock
import java.lang.reflect.Method
import java.util.concurrent.Executors

/**
 * Each call builds a new object; nothing is cached here, so kinds 0, 1, 2 and 7 start a new
 * executor on every call.
 */
class ServiceFactory(private val kind: Int) : () -> Any? {
    /**
     * The second argument is dropped; both constructors behave the same.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(kind: Int, ignored: Any?) : this(kind)

    override fun invoke(): Any? = when (kind) {
        0 -> ab.v0(Executors.newSingleThreadExecutor())
        // Four threads, unlike the single-thread kinds.
        1 -> ab.v0(Executors.newFixedThreadPool(4))
        2 -> ab.v0(Executors.newSingleThreadExecutor())
        3 -> {
            // Reflective lookup; yields null when the method is not available
            var method: Method? = null
            try {
                val declaredMethod = SQLiteDatabase::class.java.getDeclaredMethod("getThreadSession")
                declaredMethod.isAccessible = true
                method = declaredMethod
            } catch (e: Throwable) {
            }
            // Any Throwable during lookup or setAccessible is swallowed, and null comes back.
            method
        }
        4 -> {
            // Looked up on the return type of the method resolved in case 3
            var method: Method? = null
            try {
                val value = (d2.c_2.e as Lazy<*>).value as Method?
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
            // Null when case 3 gave no method or when beginTransaction with this exact signature
            // is not declared.
            method
        }
        5 -> ab.y_2.b(o9.a_2.G(ab.y_2.d(), ab.v0(Executors.newSingleThreadExecutor())))
        6 -> ab.y_2.b(o9.a_2.G(ab.y_2.d(), ab.v0(Executors.newSingleThreadExecutor())))
        7 -> ab.v0(Executors.newSingleThreadExecutor())
        8 -> CategoryHelper()
        9 -> {
            val structureKind = lb.j_2.f
            val typeParameters = arrayOf<lb.g>()
            if ("kotlin.Unit".isBlank()) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            }
            if (structureKind == lb.j_2.c) {
                throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
            }
            val builder = lb.a_2("kotlin.Unit")
            lb.h_2("kotlin.Unit", structureKind, builder.b.size, ba.k_2.E0(typeParameters), builder)
        }
        10 -> Unit
        11 -> ob.a0_2.b
        12 -> ob.t_2.b
        13 -> ob.q_2.b
        14 -> ob.x_2.b
        15 -> ob.g.b
        16 -> androidx.lifecycle.e1_2()
        17 -> {
            val builder = i1.e_2(0)
            val initializer = c8.g0_2(22)
            builder.a(p1.b_2::class, initializer)
            builder.c()
        }
        18 -> Clock()
        19 -> Unit
        else -> true
    }
}
