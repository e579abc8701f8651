/*
 * Reads the server's program version list, saves the flags it carries in the auth data store, and
 * picks the weeks whose program data must be fetched by comparing server and local versions.
 * Queued requests go through a buffered actor that hands its channel to a DownloadJob.
 * updatePrograms instead fetches directly, runs an icon-loading pass and then sends
 * ProgramsUpdated.
 */
package app.channels

import android.content.Context
import app.datastore.auth
import app.net.Http
import app.program.ChannelKey
import app.updates.ProgramsUpdated
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.coroutineScope
import java.net.URL

class ProgramUpdater(
    val context: Context,
    appScope: CoroutineScope
) {
    // Read at each use: the system property tvguide.programs.url, when set, replaces the built base
    // (e.g. a local stand-in server).
    val baseUrl: String get() = System.getProperty("tvguide.programs.url") ?: String(
        byteArrayOf(104, 116, 116, 112, 115, 58, 47, 47, 115, 51, 46, 109, 111, 108, 111, 107, 111, 118, 109, 111, 98,
            105, 108, 101, 46, 99, 111, 109, 47, 118, 52, 47, 112, 114, 111, 103, 114, 97, 109, 115),
        Charsets.UTF_8
    )
    val lazyResource = lazy(ServiceFactory(1))
    /**
     * The actor buffers up to five requests, so a sixth send suspends until
     * DownloadJob.runDownload takes one from the channel. The dispatcher's lazy is read at once.
     */
    val updateRequests = appScope.actor<DownloadRequest>(lazy(ServiceFactory(0)).value as CoroutineDispatcher, 5) { DownloadJob(this@ProgramUpdater).runDownload(this) }
    val versionsState = MutableStateFlow<SealedEvent>(SealedEventC())
    val programFlowState = versionsState.asStateFlow()

    suspend fun updatePrograms(source: ChannelKey, channel: SendChannel<Any>) {
        val store = (context.applicationContext as TVGuideApplication).calendarSyncManager
        // force is true and notify false, so every week the server lists comes back even when its
        // version is unchanged. A null result ends the call before ProgramsUpdated is sent.
        val list = fetchChangedWeeks(context, store.programsDao, true, false) ?: return
        // coroutineScope returns only after the IconLoader block and any coroutines it starts have
        // finished, so the signal below follows the loading.
        coroutineScope(block = IconLoader(list, this, source, store, null, 0) as suspend CoroutineScope.() -> Unit)
        channel.trySend(ProgramsUpdated())
    }

    suspend fun fetchChangedWeeks(
        context: Context,
        channelStore: ProgramDao,
        force: Boolean,
        notify: Boolean
    ): List<ServerVersion>? {
        val list0 = Http.readText(URL("$baseUrl/programs.ver")) ?: return null

        val wvListDb = hashMapOf<String, Int>()
        val iterator = list0.lines().listIterator()
        var marker: String? = null
        var gr: String? = null
        var ger: String? = null
        var r = false
        var er = false

        while (iterator.hasNext()) {
            // The text is a stream of key lines, some followed by value lines: w takes a week line
            // and a version line, unknown lines are skipped, and a repeated week keeps its last
            // version. A key at the end with no value line throws NoSuchElementException, and a
            // version that is not a number throws NumberFormatException.
            when (iterator.next()) {
                "prmd" -> marker = iterator.next()
                "w" -> wvListDb[iterator.next()] = iterator.next().toInt()
                "rtgp" -> r = true
                "rtrs" -> er = true
                "alsdmgp" -> gr = iterator.next()
                "alsdmrs" -> ger = iterator.next()
            }
        }

        context.auth().updateData {
            it.copy(defaultGR = gr, geoReversed = ger, r = r, er = er, serverMarker = marker)
        }

        // Throws if the caller was cancelled after the flags were saved and before any database
        // change.
        currentCoroutineContext().ensureActive()
        if (wvListDb.isEmpty()) return null

        channelStore.deleteVersions(wvListDb.map { it.key })
        val newContent = arrayListOf<ServerVersion>()
        val cache = hashMapOf<String, Int>()
        val list = channelStore.loadProgramVersions()

        for (x in list) cache[x.week] = x.version
        for ((x, dbVersion) in wvListDb) {
            val v = cache[x] ?: 0
            if (dbVersion != v || force) {
                // With notify set, weeks that have no local version (v is 0) are skipped. Server 4
                // with no local row adds nothing, while server 4 with local 2 adds
                // ServerVersion(x, 4, 2).
                if (!notify || v != 0) {
                    // If the local version is ahead of the server, the base drops to 0. Server 5
                    // with local 7 gives ServerVersion(x, 5, 0). Server 5 with local 3 gives
                    // ServerVersion(x, 5, 3).
                    val y = if (v > dbVersion) 0 else v
                    newContent.add(ServerVersion(x, dbVersion, y))
                }
            }
        }

        return newContent.ifEmpty { null }
    }
}
