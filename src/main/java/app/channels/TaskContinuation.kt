package app.channels

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import app.program.ChannelKey
import icons.IconCache
import icons.IconRequest
import icons.IconUpdateTask
import java.io.File
import java.net.URL
import java.util.concurrent.ExecutionException
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

// Several coroutine bodies share this class: caseId picks the body, value is the argument it is started with.
class TaskContinuation(val caseId: Int, val receiver: Any?, val holder: Any?, val first: Any?, val second: Any?) {

    /**
     * caseId selects the body; a caseId outside 0 to 7 falls to the else branch, which expects
     * holder, receiver, first and second to have that branch's types.
     */
    suspend fun run(value: Any?): Any? {
        return when (caseId) {
            0 -> {
                val serverVersion = first as ServerVersion
                ProgramFetcher(
                    receiver as ChannelKey,
                    holder as URL,
                    serverVersion.week,
                    serverVersion.version,
                    1
                ).fetch(second as ChannelStore)
                Unit
            }
            1 -> {
                val resource = first as ib.c_2
                resource.e()
                try {
                    // The finally block makes resource.d(null) follow resource.e() even when the
                    // scope throws or is cancelled.
                    coroutineScope(androidx.lifecycle.b_2(second, null, 4))
                } finally {
                    resource.d(null)
                }
                Unit
            }
            2 -> {
                // Main.immediate skips a re-dispatch when the caller is already on the main
                // thread.
                withContext(
                    Dispatchers.Main.immediate,
                    androidx.lifecycle.u0_2(
                        holder as androidx.lifecycle.c0_2,
                        first as androidx.lifecycle.u_2,
                        value as CoroutineScope,
                        second as suspend CoroutineScope.() -> Unit,
                        null
                    )
                )
                Unit
            }
            3 -> {
                val channel = first as MutableSharedFlow<Any?>
                when (value as SharingCommand) {
                    SharingCommand.START -> {
                        (holder as Flow<Any?>).collect(channel)
                    }
                    SharingCommand.STOP -> {
                    }
                    SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> {
                        // When second is the marker db.p0_2.a, the replay cache is cleared;
                        // otherwise second is emitted in its place.
                        if (second === db.p0_2.a) channel.resetReplayCache() else channel.tryEmit(second)
                    }
                }
                Unit
            }
            4 -> {
                val flow = holder as Flow<Any?>
                val channel = first as MutableSharedFlow<Any?>
                val started = receiver as SharingStarted
                // The identity checks only match the library's own Eagerly and Lazily objects; any
                // other strategy drives collection through its command stream in case 3.
                if (started === SharingStarted.Eagerly) {
                    flow.collect(channel)
                } else if (started === SharingStarted.Lazily) {
                    // wait for the first subscriber before collecting
                    db.p0_2.m(channel.subscriptionCount, db.c0_2(2, null))
                    flow.collect(channel)
                } else {
                    db.p0_2.h(db.p0_2.j(started.command(channel.subscriptionCount))) { command ->
                        TaskContinuation(3, null, flow, channel, second).run(command)
                    }
                }
                Unit
            }
            5 -> {
                val scope = value as CoroutineScope
                val database = holder as t1.x_2
                val launcher = first as Continuation<Any?>
                val block = second as suspend CoroutineScope.() -> Any?
                val ctx = scope.coroutineContext[ContinuationInterceptor]!!
                val wrapped = t1.g0_2(ctx)
                val base = ctx + wrapped
                val threadLocal = database.h
                // The element sets threadLocal to base while the block runs, on whichever thread
                // resumes it, and restores the previous value afterwards.
                val combined = base + threadLocal.asContextElement(base)
                launcher.resume(withContext(combined, block))
                Unit
            }
            6 -> {
                val ids = first as IntArray
                val db = holder as t1.s0_2
                val names = second as Array<String>
                val flowHolder = value as FlowCollector<Any?>
                // db.h.b(ids) runs in the finally block whatever a(ids) returned, so it also runs
                // when collection is cancelled or fails.
                if (db.h.a(ids)) {
                    withContext(a.a_2.w(db.a_5), ObserverSyncTask(db, null, 8))
                }
                try {
                    val changes = kotlin.jvm.internal.u_2()
                    db.i.a(eb.j_2(changes, flowHolder, names, ids))
                } finally {
                    db.h.b(ids)
                }
            }
            7 -> {
                val context = first as Context
                val key = second as IconCache
                val channelCache = value as ActorScope<IconRequest>
                for (target in channelCache.channel) {
                    // A cancelled request is skipped here, before posting a decoded bitmap, and
                    // before downloading.
                    if (target.cancelled) continue

                    // A failure here is swallowed, so the request still goes on to the cache
                    // lookup.
                    try {
                        val dir = File(context.cacheDir, "ChannelIcons")
                        if (dir.exists()) {
                            la.l_2.u0(dir, key.iconDir())
                            la.l_2.w0(dir)
                        }
                    } catch (e: Exception) {
                    }

                    try {
                        // For example, id 42 and suffix "s" give "42_s.png".
                        val name = "${target.id}_${key.suffix}.png"
                        val bytes = IconCache.readIcon(key, key.iconDir(), name)
                        if (bytes != null) {
                            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            // An undecodable cache entry falls through to the download below.
                            if (bitmap != null) {
                                if (!target.cancelled) {
                                    val drawable = BitmapDrawable(context.resources, bitmap)
                                    // The update is launched rather than awaited, so the loop can
                                    // take the next request.
                                    channelCache.launch(Dispatchers.Main, block = IconUpdateTask(target, drawable, null, 0))
                                }
                                continue
                            }
                        }

                        if (target.cancelled) {
                            continue
                        }
                        // A 10000 ms (10 s) limit; the timeout exception is caught below and the
                        // loop moves on.
                        withTimeout(10000L, IconDownloadTask(key, target, name, context, null, 1))
                    } catch (e: Exception) {
                    }
                }
                Unit
            }
            else -> {
                val workerKey = (holder as x2.m_2).c
                val worker = receiver as p2.s_2
                val info = q2.j0_2.a(worker.a(), worker) as p2.l_2?
                if (info == null) {
                    throw IllegalStateException("Worker was marked important ($workerKey) but did not provide ForegroundInfo")
                }
                p2.t_2.e().a(y2.l_2.a, "Updating notification for $workerKey")
                val updater = first as y2.m_2
                val context = second as Context
                val update = ForegroundUpdateTask(updater, worker.b.a, info, context, 1)
                val future = b3.a_2.t(l7.f_2(updater.a.a, 5, update))
                try {
                    // An already completed future is returned without suspending; its
                    // ExecutionException is unwrapped to the cause.
                    if (future.isDone) {
                        return r.g.g(future)
                    }
                } catch (e: ExecutionException) {
                    throw e.cause!!
                }
                suspendCancellableCoroutine { continuation ->
                    future.a(q2.k_2(future, continuation, 1), r.l_2.INSTANCE)
                    continuation.invokeOnCancellation(cb.u_2(1, future))
                }
            }
        }
    }
}
