package app.channels

import a.a_2
import ab.y_2
import app.events.ChannelSyncFinishedEvent
import app.events.ChannelsUpdatedEvent
import app.model.ChannelEntity
import app.model.ChannelTag
import app.model.ProgramWeekPair
import app.permission.AppUtils
import app.program.ChannelKey
import cb.z_2
import com.zalnotix.tvguide.TVGuideApplication
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

/**
 * Syncs programs week by week, dropping data for channels no longer fetched and downloading only
 * channels whose stored week version is stale.
 */
class ChannelSyncJob(
    private val addedChannels: Boolean,
    private val source: SyncSource,
    private val programsDAO: ChannelStore,
    private val fullUpdate: Boolean,
    private val bus: z_2
) {

    suspend fun run() {
        val context = source.context

        val dynamic = source.programFlow
        val addOrReplace = addedChannels || AppUtils.getBooleanPref(context, "afteraddchannels", false)
        // A null result ends the run here; CertificateHash is sent on every exit path of run,
        // including this one.
        val version = source.fetchChangedWeeks(context, programsDAO, addOrReplace, fullUpdate) ?: run {
            dynamic.a(CertificateHash())
            return
        }
        val channelsTable = a_2.B(programsDAO.userDataDao.database, true, false, ChannelQueries(8)) as List<ChannelEntity>
        // Duplicate (channelId, index) rows collapse, so each channel is fetched once per week.
        val channelsTable2 = channelsTable.map { ChannelKey(it.channelId,it.index) }.distinct()
        val channelsToFetch = programsDAO.getAllChannelSets().let { channelsSet ->
            val channelsMap = channelsSet.map { it.channelId }
            // Large channel sets restrict the fetch to channels they contain
            if (channelsMap.size > 900)
                channelsTable2.filter { it.channelId in channelsMap }
            else
                channelsTable2
        }

        // Delete programs of all deleted channels
        programsDAO.programsDao.database.let { db ->
            val channels = a_2.B(db, true, false, ChannelQueries(3)) as List<String>
            // Stored keys minus the keys to fetch; programs of the leftover keys are deleted.
            val remove = ArrayList(channels).apply { removeAll(channelsToFetch.map { it.uniqueKey() }) }
            // Each delete gets at most 300 keys, e.g. 700 keys give deletes of 300, 300 and 100.
            remove.chunked(300).forEach { chunk ->
                a_2.B(db, false, true, ProgramDeleter(programsDAO.programsDao, chunk, 0))
            }
        }
        // Delete expired programs
        a_2.B(
            programsDAO.programsDao.database, false, true,
            ProgramDbAction(AppUtils.getCutoffMillis(context), System.currentTimeMillis(), 0)
        )

        val knownVersions = a_2.B(programsDAO.programsDao.database, true, false, ChannelQueries(0)) as List<ProgramWeekPair>
        val knownWeeks = a_2.B(programsDAO.programsDao.database, true, false, ChannelQueries(2)) as List<ChannelTag>
        // Tags whose key and week pair has no stored version row are written with mode 0.
        knownWeeks.filter {
            !knownVersions.any { db -> db.key == it.key && db.week == it.week }
        }.let { unknownVersions ->
            if (unknownVersions.isNotEmpty())
                a_2.B(
                    programsDAO.programsDao.database, false, true,
                    CacheWriteAction(programsDAO.programsDao, unknownVersions, 0)
                )
        }

        bus.c(ChannelsUpdatedEvent())
        (context.applicationContext as TVGuideApplication).imageCache.value.deleteStaleIcons()

        // With nothing to fetch, ChannelSyncFinishedEvent is not sent.
        if (channelsToFetch.isEmpty()) {
            dynamic.a(CertificateHash())
            return
        }
        val programsToFetch = Ref.IntRef()
        val programsFetched = AtomicInteger(0)
        // Integer share of progress per week, e.g. 3 weeks give 33 each.
        val statusBase = 100 / version.size
        val percentFetched = Ref.IntRef()
        val downloaded = HashSet<ChannelKey>()

        // Populate programs table from the remote source
        version.forEach { (week, versionRemote) ->

            // Compare the channel set of this week with the local channel set
            val channelSubsetVersions = programsDAO.getProgramVersions(
                week, channelsToFetch.map { it.uniqueKey() }
            )
            // Versions stored for these channels that differ from the server's
            val mismatchedVersions = channelSubsetVersions.map { it.version }.toSet()
                .filter { it != versionRemote }
            // Find all of the known channels that have this version
            val channelsSet =
                channelSubsetVersions.filter { it.version == versionRemote }.map { it.key }
            // Channels whose data is already up to date
            val freshChannels = channelsToFetch.filter { it.uniqueKey() in channelsSet }.toMutableList()
            // Channels of an older version stay fresh unless the diff lists them as changed
            for (mismatchedVersion in mismatchedVersions) {
                // A failed download yields null, so no channel of that older version becomes fresh
                // and all are refetched.
                val body2 = try {
                    URL("${source.baseUrl}/$week/v${versionRemote}/diff/_$mismatchedVersion.dat")
                        .openStream().use {
                            it.readBytes().toString(Charsets.UTF_8)
                        }
                } catch (e: Exception) { null }
                body2?.lines()?.filter { it.isNotEmpty() }?.let { changedChannels ->
                    channelSubsetVersions.filter { it.version == mismatchedVersion }.map { it.key }
                        .let { knownChannelsSet ->
                            channelsToFetch.filter {
                                // The diff lists channelIds, not unique keys, and blank lines are
                                // ignored.
                                it.uniqueKey() in knownChannelsSet && it.channelId !in changedChannels
                            }
                        }
                }?.let { freshChannels.addAll(it) }
            }
            val mustFetch = channelsToFetch.filter { it !in freshChannels }
            // Up to 20 channels go to job 0 and the rest to job 1, e.g. 55 split into 20 and 35.
            val parallel2 = mustFetch.take(20)
            val background = mustFetch.drop(20)
            // Accumulates across weeks, like percentFetched.
            programsToFetch.element += parallel2.size + background.size
            percentFetched.element += statusBase

            y_2.x(ChannelDownloadCoroutine(
                parallel2, channelSubsetVersions, source, week, versionRemote, downloaded,
                programsDAO, programsFetched, percentFetched, programsToFetch, null, 0
            ))
            dynamic.a(SealedEventA())
            if (background.isNotEmpty()) {
                y_2.x(ChannelDownloadCoroutine(
                    background, channelSubsetVersions, source, week, versionRemote, downloaded,
                    programsDAO, programsFetched, percentFetched, programsToFetch, null, 1
                ))
                dynamic.a(SealedEventA())
            }

            // Record the fact that the programs of this week are valid for all fresh channels
            val newVersions = freshChannels.map { ChannelTag(it.uniqueKey(), week, versionRemote) }
            a_2.B(
                programsDAO.programsDao.database, false, true,
                CacheWriteAction(programsDAO.programsDao, newVersions, 1)
            )
            // Record the fact that the programs of this week are valid for all currently downloaded channels
            programsDAO.getProgramVersions(week, downloaded.map { it.uniqueKey() })
                .map { it.version }.let { foo ->
                    if (foo.isNotEmpty() && foo.all { it == versionRemote }) {
                        // The week marker is set only when at least one downloaded channel exists
                        // and every stored version equals the server's.
                        val bar = ChannelTag("programversion", week, versionRemote)
                        programsDAO.programsDao.updateSchedule(bar)
                    }
                }
        }

        y_2.x(ActionCoroutine(source, null, 0))

        bus.c(ChannelSyncFinishedEvent())
        dynamic.a(CertificateHash())
    }
}
