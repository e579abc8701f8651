/*
 * Small standalone helpers for string concatenation, hash mixing, integer-code-to-name lookup,
 * elevation surface colours and releasing resources. Apart from the MiscUtils forwarders, the
 * functions do not call one another and hold no shared state, so they can be called in any order.
 * The when-based lookups throw NullPointerException for any code outside their listed range.
 */
package app.util

import android.content.Context
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.content.res.TypedArray
import obvirel.TVGuide.R
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import com.google.android.material.color.MaterialColors
import com.google.android.material.elevation.ElevationOverlayProvider

fun StringBuilder.appendAll(s1: String?, s2: String?, s3: String?, s4: String?)
{
    append(s1)
    append(s2)
    append(s3)
    append(s4)
}

/**
 * Integer.hashCode of an int is the int itself, so combineHash(2, 3, 31) = (2 + 3) * 31 = 155;
 * overflow wraps silently.
 */
fun combineHash(arg1: Int, arg2: Int, arg3: Int): Int
{
    return (Integer.hashCode(arg1) + arg2) * arg3
}

fun combineHashString(arg1: Int, arg2: Int, str: String): Int
{
    // For combineHashString(1, 31, s) the result is (s.hashCode() + 1) * 31, with wrapping Int
    // arithmetic.
    val int = str.hashCode()
    return (int + arg1) * arg2
}

fun <T> List<T>.getListItem(
    arg1: String?,
    arg2: Function1<*, *>,
    arg3: String?,
    arg4: Int
): T
{
    // An arg4 outside 0 until size makes get throw IndexOutOfBoundsException.
    return get(arg4)
}

fun List<*>.getFirstOrNull(
    arg1: String?,
    arg2: Function1<*, *>,
    arg3: String?,
    list: List<*>): Any?
{
    // An empty list yields null instead of throwing.
    return list.firstOrNull()
}

fun concatWithChar(arg1: Char, arg2: String?, arg3: String?): String {
    // The char goes last: concatWithChar('!', "a", "b") gives "ab!". A null arg2 makes the
    // StringBuilder(String) constructor throw NullPointerException.
    return StringBuilder(arg2).append(arg3).append(arg1).toString()
}

fun concatWithInt(arg1: Int, str: String?): String {
    // The int follows the text: concatWithInt(5, "x") gives "x5".
    return StringBuilder(str).append(arg1).toString()
}

fun concatPair(d1: String?, d2: String?): String
{
    // Kotlin's String?.plus renders null as "null", so concatPair(null, "a") gives "nulla".
    return d1 + d2
}

/**
 * The result is the builder's whole content, including text appended before this call, and the
 * builder keeps the appended parts.
 */
fun StringBuilder.appendIntAndString(arg1: Int, arg2: String?): String
{
    append(arg1)
    append(arg2)
    return toString()
}

fun StringBuilder.appendStringAndChar(arg1: String?, arg2: Char): String
{
    append(arg1)
    append(arg2)
    return toString()
}


fun concatStrings(str: String?, other: String?): String {
    return StringBuilder(str).append(other).toString()
}

fun concatFive(s1: String?, s2: String?, s3: String?, s4: String?, s5: String?): StringBuilder
{
    // Returns the builder itself rather than a String, so the caller can keep appending.
    return StringBuilder(s1).append(s2).append(s3).append(s4).append(s5)
}

fun Int.getAlignmentName(): String
{
    // Codes 1 through 9 map to names, for example 3 gives "TOP"; 0 and every other value throw.
    return when (this)
    {
        1 -> "NONE"
        2 -> "LEFT"
        3 -> "TOP"
        4 -> "RIGHT"
        5-> "BOTTOM"
        6 -> "BASELINE"
        7 -> "CENTER"
        8 -> "CENTER_X"
        9-> "CENTER_Y"
        else -> throw NullPointerException()
    }
}

fun Int.getStatusCodeName(): String
{
    // Codes 1 through 17 map to names, for example 6 gives "NOT_FOUND"; anything else throws.
    return when (this)
    {
        1-> "OK"
        2 -> "CANCELLED"
        3 -> "UNKNOWN"
        4 -> "INVALID_ARGUMENT"
        5-> "DEADLINE_EXCEEDED"
        6 -> "NOT_FOUND"
        7 -> "ALREADY_EXISTS"
        8-> "PERMISSION_DENIED"
        9-> "RESOURCE_EXHAUSTED"
        10-> "FAILED_PRECONDITION"
        11-> "ABORTED"
        12-> "OUT_OF_RANGE"
        13-> "UNIMPLEMENTED"
        14-> "INTERNAL"
        15-> "UNAVAILABLE"
        16-> "DATA_LOSS"
        17-> "UNAUTHENTICATED"
        else -> throw NullPointerException()
    }
}



/** Throws a [NullPointerException] carrying [message] when [value] is 0. */
fun checkNotNull(value: Int, message: String?) {
    if (value == 0) {
        throw NullPointerException(message.toString())
    }
}

fun createSurfaceOverlay(context: Context, elevation: Int): Int
{
    // The levels are shifted by one: elevation 1 selects level0 and 6 selects level5.
    val dp = when(elevation)
    {
       1-> R.dimen.m3_sys_elevation_level0
        2-> R.dimen.m3_sys_elevation_level1
        3-> R.dimen.m3_sys_elevation_level2
        4-> R.dimen.m3_sys_elevation_level3
        5-> R.dimen.m3_sys_elevation_level4
        6-> R.dimen.m3_sys_elevation_level5
        else -> throw NullPointerException()
    }

    val elevation = context.resources.getDimension(dp)
    // Composites the theme's elevation overlay onto colorSurface at that pixel elevation. A
    // colorSurface that cannot be resolved falls back to 0, and the result is a colour int.
    val overlay = ElevationOverlayProvider(context).compositeOverlay(
        MaterialColors.getColor(context, R.attr.colorSurface, 0),
        elevation
    );
    return overlay
}

/** Closes or releases [closeable] according to its runtime type. */
@Throws(Exception::class)
fun releaseResource(closeable: Any) {
    // AutoCloseable is tested first, so an object of a later type that also implements it is
    // closed rather than reaching its own branch; an unmatched type throws
    // IllegalArgumentException.
    when {
        closeable is AutoCloseable -> closeable.close()
        closeable is ExecutorService -> shutdownUninterruptibly(closeable)
        closeable is TypedArray -> closeable.recycle()
        closeable is MediaMetadataRetriever -> closeable.release()
        (closeable as Any) is MediaDrm -> ((closeable as Any) as MediaDrm).release()
        else ->
            throw IllegalArgumentException()
    }
}

private fun shutdownUninterruptibly(executorService: ExecutorService) {
    // The common ForkJoinPool is left running, and an executor that has already terminated needs
    // no work.
    if (executorService === ForkJoinPool.commonPool() || executorService.isTerminated) {
        return
    }
    executorService.shutdown()
    var interruptedDuringShutdown = false
    // Waits until termination succeeds. The first interrupt escalates to shutdownNow, and later
    // interrupts only repeat the wait.
    while (true) {
        try {
            // We'll take as long as we need to wait, ok?
            if (executorService.awaitTermination(1, TimeUnit.DAYS)) {
                break
            }
        } catch (e: InterruptedException) {
            if (!interruptedDuringShutdown) {
                executorService.shutdownNow()
                interruptedDuringShutdown = true
            }
        }
    }
    // Re-sets the interrupt flag that the caught InterruptedException cleared, so callers further
    // up still see it.
    if (interruptedDuringShutdown) {
        Thread.currentThread().interrupt()
    }
}

/** Callers name these functions as members of MiscUtils. */
object MiscUtils {
    @JvmStatic fun concatWithInt(arg1: Int, str: String?): String = app.util.concatWithInt(arg1, str)

    @JvmStatic fun concatPair(d1: String?, d2: String?): String = app.util.concatPair(d1, d2)

    @JvmStatic fun createSurfaceOverlay(context: Context, elevation: Int): Int = app.util.createSurfaceOverlay(context, elevation)

    /** The tags page reached through navigation: toolbar back arrow that goes up. */
    @JvmStatic fun setBackNavigation(fragment: androidx.fragment.app.Fragment, view: android.view.View) = CoroutineRunner.setup(fragment, view)
}
