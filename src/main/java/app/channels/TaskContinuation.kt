package app.channels

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import app.imagecache.ImageCache
import app.imagecache.ListImageTarget
import app.imagecache.SetDrawableContinuation
import app.program.ChannelKey
import java.io.File
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

// Several coroutine bodies share this class: caseId picks the body, value is the argument it is started with.
class TaskContinuation(val caseId: Int, val receiver: Any?, val holder: Any?, val first: Any?, val second: Any?) : suspend (Any?) -> Any? {

    /** Started as a coroutine body (launch, actor): value is the coroutine's receiver. */
    override suspend fun invoke(value: Any?): Any? = run(value)

    /**
     * caseId selects the body: 0 downloads one channel-week, 7 runs the channel-icon actor loop;
     * receiver, holder, first and second must have that case's types.
     */
    suspend fun run(value: Any?): Any? {
        return when (caseId) {
            0 -> {
                val serverVersion = first as ServerVersion
                ProgramSync(
                    receiver as ChannelKey,
                    holder as URL,
                    serverVersion.week,
                    serverVersion.version,
                    1
                ).syncPrograms(second as CalendarSyncManager)
                Unit
            }
            7 -> {
                val context = first as Context
                val key = second as ImageCache
                val channelCache = value as ActorScope<ListImageTarget>
                for (target in channelCache.channel) {
                    // A cancelled request is skipped here, before posting a decoded bitmap, and
                    // before downloading.
                    if (target.isDone) continue

                    // A failure here is swallowed, so the request still goes on to the cache
                    // lookup.
                    try {
                        val dir = File(context.cacheDir, "ChannelIcons")
                        if (dir.exists()) {
                            dir.copyRecursively(key.channelIconsDir())
                            dir.deleteRecursively()
                        }
                    } catch (e: Exception) {
                    }

                    try {
                        // For example, id 42 and icons version "s" give "42_s.png".
                        val name = "${target.key}_${key.channelsIconsVersion}.png"
                        val bytes = ImageCache.readFileBytes(key, key.channelIconsDir(), name)
                        if (bytes != null) {
                            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            // An undecodable cache entry falls through to the download below.
                            if (bitmap != null) {
                                if (!target.isDone) {
                                    val drawable = BitmapDrawable(context.resources, bitmap)
                                    // The update is launched rather than awaited, so the loop can
                                    // take the next request.
                                    channelCache.launch(Dispatchers.Main, block = SetDrawableContinuation(target, drawable, null, 0) as suspend CoroutineScope.() -> Unit)
                                }
                                continue
                            }
                        }

                        if (target.isDone) {
                            continue
                        }
                        // A 10000 ms (10 s) limit; the timeout exception is caught below and the
                        // loop moves on.
                        withTimeout(10000L, IconLoader(key, target, name, context, null, 1) as suspend CoroutineScope.() -> Unit)
                    } catch (e: Exception) {
                    }
                }
                Unit
            }
            // Cases 1 to 6 and the default were copies of library internals (lifecycle repeatOnLifecycle,
            // kotlinx shareIn/stateIn, Room transactions and invalidation flows, WorkManager foreground
            // updates); the real libraries run those, so only the app cases 0 and 7 stay here.
            else -> throw IllegalArgumentException("TaskContinuation case $caseId")
        }
    }
}
