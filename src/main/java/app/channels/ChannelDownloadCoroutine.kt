/*
 * Starts background downloads of one week of program data for each channel in missing. For each
 * channel, it finds the stored version of that channel in fileEntries and uses it to pick the
 * folder in the download URL. Each download runs as a coroutine launched in scope on the context
 * from cfg.lazyResource. Every launched job shares dbExecutor, jobCounter, results and results2.
 * The first variant launches one syncChannelWeek job per channel; the second launches those jobs
 * only for channels with a stored version, and groups main-folder channels into batches for
 * collectChannelPrograms.
 */
package app.channels

import app.program.ChannelKey
import app.model.ChannelTag
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

/**
 * Returns as soon as every job is launched, because launch does not suspend; the downloads finish
 * later inside scope.
 */
internal suspend inline fun launchCoroutineForChannels(
    scope: CoroutineScope,
    missing: List<ChannelKey>,
    fileEntries: List<ChannelTag>,
    cfg: ProgramUpdater,
    server: String,
    version: Int,
    pendingChannels: HashSet<ChannelKey>,
    dbExecutor: CalendarSyncManager,
    jobCounter: AtomicInteger,
    results: kotlin.jvm.internal.Ref.IntRef,
    results2: kotlin.jvm.internal.Ref.IntRef
) {

    // Read once per call, so every URL built in this call uses the same base.
    val baseUrl = cfg.baseUrl

    // Channels are processed in list order; an empty list launches nothing and adds nothing to
    // pendingChannels.
    for (channel in missing) {

        // No matching tag (no stored version of this channel's week), or a stored version of 0,
        // means the main folder; e.g. stored version 3 with id "abc" gives .../files/_3/abc.dat.
        val idx = fileEntries.find { it.key == channel.uniqueKey() }?.version ?: 0

        if (idx == 0) {
            // With server "s", version 2 and channelId "c", this gives
            // {base}/s/v2/files/main/c.dat.
            val url = URL("${baseUrl}/$server/v$version/files/main/${channel.channelId}.dat")
            // The context (the updater's 4-thread dispatcher) is read from lazyResource.value at each launch.
            scope.launch(cfg.lazyResource.value as CoroutineContext) {
                syncChannelWeek(channel, url, server, version, dbExecutor, jobCounter, cfg, results, results2)
            }
        } else {
            val url = URL("${baseUrl}/$server/v$version/files/_$idx/${channel.channelId}.dat")
            scope.launch(cfg.lazyResource.value as CoroutineContext) {
                syncChannelWeek(channel, url, server, version, dbExecutor, jobCounter, cfg, results, results2)
            }
        }

        // Every channel is recorded, whichever folder it uses; a channel listed twice in missing
        // launches two jobs but stays one entry in the set.
        pendingChannels.add(channel)
    }
}

/**
 * Same URL choice as launchCoroutineForChannels, but main-folder channels are not downloaded one
 * by one.
 */
internal suspend inline fun launchCoroutineForChannels2(
    scope: CoroutineScope,
    missing: List<ChannelKey>,
    fileEntries: List<ChannelTag>,
    cfg: ProgramUpdater,
    server: String,
    version: Int,
    pendingChannels: HashSet<ChannelKey>,
    dbExecutor: CalendarSyncManager,
    jobCounter: AtomicInteger,
    results: kotlin.jvm.internal.Ref.IntRef,
    results2: kotlin.jvm.internal.Ref.IntRef,
) {
    val baseUrl = cfg.baseUrl

    val batchChannels = ArrayList<ChannelKey>()
    // Keyed by channelId, so two keys with the same channelId end up sharing the URL stored last.
    val urlMap = HashMap<String, URL>()

    for (channel in missing) {
        // find takes the first tag whose key matches, so later duplicate tags are ignored.
        val idx = fileEntries.find { it.key == channel.uniqueKey() }?.version ?: 0

        if (idx == 0) {
            val url = URL("$baseUrl/$server/v$version/files/main/${channel.channelId}.dat")
            batchChannels.add(channel)
            urlMap[channel.channelId] = url
        } else {
            val url = URL("$baseUrl/$server/v$version/files/_$idx/${channel.channelId}.dat")
            scope.launch(cfg.lazyResource.value as CoroutineContext) {
                syncChannelWeek(
                    channel, url, server, version, dbExecutor, jobCounter, cfg, results, results2
                )
            }
        }
        pendingChannels.add(channel)
    }

    // Channels stored in the main files are fetched in groups of 7.
    if (batchChannels.isNotEmpty()) {
        // For example, 16 main-folder channels give batches of 7, 7 and 2, so three jobs; each job
        // gets the whole urlMap and looks up its own channels in it.
        for (batch in batchChannels.chunked(7)) {
            scope.launch(cfg.lazyResource.value as CoroutineContext) {
                collectChannelPrograms(
                    batch, urlMap, dbExecutor, server, version, jobCounter, cfg, results, results2
                )
            }
        }
    }
}
