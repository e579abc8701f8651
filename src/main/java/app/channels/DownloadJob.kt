/*
 * Runs channel downloads through an actor, or merges data through a pending list. The constructor
 * decides which mode works. Each method force-unwraps its own fields, so runDownload needs the
 * updater constructor and runMerge needs the list constructor. runDownload handles requests from
 * the actor channel in arrival order. ToggleAction runs a full channel sync, and SourceHolder
 * updates the programs of one source. A failure emits SealedEventB and is logged, and the loop
 * then continues with the next request.
 */
package app.channels

import android.util.Log
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.runBlocking

class DownloadJob private constructor(
    private val owner: ProgramUpdater?,
    private val pending: List<*>?,
    private val acc: java.util.ArrayList<Any>?
) {
    constructor(owner: ProgramUpdater) : this(owner, null, null)

    constructor(pending: List<*>, acc: java.util.ArrayList<Any>) : this(null, pending, acc)

    /** Handles queued download requests one after another until the channel is closed. */
    public suspend fun runDownload(scope: ActorScope<DownloadRequest>) {
        // This throws if the object was built with the list constructor.
        val u = owner!!
        val events = u.versionsState
        val ctx = u.context
        for (ev in scope.channel) {
            when (ev) {
                is ToggleAction -> {
                    try {
                        val settings = (ctx.applicationContext as TVGuideApplication).eventChannel
                        // runBlocking holds this coroutine until the sync ends, so the next
                        // request is not taken before then.
                        runBlocking {
                            ChannelSyncJob(
                                ev.visible, u, (ctx.applicationContext as TVGuideApplication).calendarSyncManager,
                                ev.animated, settings
                            ).run()
                        }
                    } catch (e: Exception) {
                        events.emit(SealedEventB())
                        Log.w("Download Full", e)
                    }
                    // The callback sits after the try/catch, so it runs whether the sync succeeded
                    // or failed.
                    ev.onClick?.invoke()
                }
                is SourceHolder -> {
                    try {
                        val ref = ev.source
                        val settings = (ctx.applicationContext as TVGuideApplication).eventChannel
                        u.updatePrograms(ref, settings)
                    } catch (e: Exception) {
                        events.emit(SealedEventB())
                        Log.w("Download Single", e)
                    }
                }
            }
        }
    }

    public suspend fun runMerge(data: Any?): Any? {
        // This throws if the object was built with the updater constructor. An empty list returns
        // data unchanged.
        val iterator = pending!!.iterator()
        if (!iterator.hasNext()) return data
        // The element type has no instances left: a non-null element fails the cast, a null one fails the call.
        if (iterator.next() != null) throw ClassCastException()
        throw NullPointerException()
    }
}
