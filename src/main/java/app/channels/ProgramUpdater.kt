package app.channels

import android.content.Context
import app.datastore.auth
import app.net.Http
import app.program.ProgramSource
import app.updates.ProgramsUpdated
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.net.URL

class ProgramUpdater(
    val context: Context,
    appScope: CoroutineScope
) {
    val baseUrl = String(
        byteArrayOf(104, 116, 116, 112, 115, 58, 47, 47, 115, 51, 46, 109, 111, 108, 111, 107, 111, 118, 109, 111, 98,
            105, 108, 101, 46, 99, 111, 109, 47, 118, 52, 47, 112, 114, 111, 103, 114, 97, 109, 115),
        Charsets.UTF_8
    )
    /**
     * Every request URL is this base plus a path.
     */
    val lazyResource = lazy(LazyInit(1))
    val updateRequests = p2.f0_2.e(appScope, lazy(LazyInit(0)).value as ab.s_2, 5, UpdateRequestHandler(this, null), 12)
    val versionsState = MutableStateFlow(UpdateStatus())
    /**
     * Read-only view of versionsState for observers.
     */
    val programFlowState = versionsState.asStateFlow()

    suspend fun updatePrograms(source: ProgramSource, channel: cb.z_2<Any>) {
        val store = (context.applicationContext as TVGuideApplication).channelStore()
        // Returns early when nothing changed, so ProgramsUpdated is sent only after a download has
        // run.
        val list = fetchChangedWeeks(context, store, true, false) ?: return
        ab.y_2.x(ProgramDownload(list, this, source, store, null, 0))
        channel.c(ProgramsUpdated())
    }

    suspend fun fetchChangedWeeks(
        context: Context,
        channelStore: ChannelStore,
        force: Boolean,
        notify: Boolean
    ): List<WeekUpdate>? {
        val list0 = Http.readText(URL("$baseUrl/programs.ver")) ?: return null

        val wvListDb = hashMapOf<String, Int>()
        val iterator = xa.l_2.X0(list0).listIterator()
        var marker: String? = null
        var gr: String? = null
        var ger: String? = null
        var r = false
        var er = false

        while (iterator.hasNext()) {
            // Tokens arrive as keyword/value runs, and unknown keywords are skipped. "w" reads two
            // tokens, a week and a version. A missing token throws NoSuchElementException, and a
            // non-numeric version throws NumberFormatException.
            when (iterator.next()) {
                "prmd" -> marker = iterator.next()
                "w" -> wvListDb[iterator.next()] = iterator.next().toInt()
                "rtgp" -> r = true
                "rtrs" -> er = true
                "alsdmgp" -> gr = iterator.next()
                "alsdmrs" -> ger = iterator.next()
            }
        }

        // The server flags are saved before the cancellation and empty checks, so they persist
        // even when no week changes.
        androidx.appcompat.app.a_2.p(context.auth()) {
            copy(defaultGR = gr, geoReversed = ger, r = r, er = er, serverMarker = marker)
        }

        currentCoroutineContext().ensureActive()
        if (wvListDb.isEmpty()) return null

        // Runs before loadProgramVersions, so the cache reflects the state after the deletion.
        channelStore.deleteVersions(wvListDb.map { it.key })
        val newContent = arrayListOf<WeekUpdate>()
        val cache = hashMapOf<String, Int>()
        val list = channelStore.loadProgramVersions()

        for (x in list) cache[x.week] = x.version
        for ((x, dbVersion) in wvListDb) {
            val v = cache[x] ?: 0
            if (dbVersion != v || force) {
                // In notify mode only weeks already stored locally (v != 0) are reported.
                if (!notify || v != 0) {
                    // If the local version is ahead of the server, the base drops to 0. Server 5
                    // with local 7 gives WeekUpdate(x, 5, 0). Server 5 with local 3 gives
                    // WeekUpdate(x, 5, 3).
                    val y = if (v > dbVersion) 0 else v
                    newContent.add(WeekUpdate(x, dbVersion, y))
                }
            }
        }

        // Returns null rather than an empty list, so callers use one check for "nothing to do".
        return newContent.ifEmpty { null }
    }
}
