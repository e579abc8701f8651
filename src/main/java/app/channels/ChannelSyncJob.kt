package app.channels

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.sqlite.SQLiteConnection
import androidx.room.util.performBlocking
import app.events.ChannelSyncFinishedEvent
import app.events.ChannelsUpdatedEvent
import app.model.ChannelEntity
import app.model.ChannelTag
import app.model.ProgramWeekPair
import app.permission.AppUtils
import app.program.ChannelKey
import app.imagecache.ImageCache
import com.zalnotix.tvguide.TVGuideApplication
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.runBlocking

/**
 * Syncs programs week by week, dropping data for channels no longer fetched and downloading only
 * channels whose stored week version is stale.
 */
class ChannelSyncJob(
    private val addedChannels: Boolean,
    private val source: ProgramUpdater,
    private val programsDAO: CalendarSyncManager,
    private val fullUpdate: Boolean,
    private val bus: SendChannel<Any>
) {

    suspend fun run() {
        val context = source.context

        val dynamic = source.versionsState
        val addOrReplace = addedChannels || AppUtils.getBooleanPref(context, "afteraddchannels", false)
        // A null result ends the run here; DownloadCompleted is sent on every exit path of run,
        // including this one.
        val version = source.fetchChangedWeeks(context, programsDAO.programsDao, addOrReplace, fullUpdate) ?: run {
            dynamic.emit(DownloadCompleted())
            return
        }
        val channelsTable = performBlocking(programsDAO.userDataDao.database, true, false, ChannelQueries(8)) as List<ChannelEntity>
        // Duplicate (channelId, index) rows collapse, so each channel is fetched once per week.
        val channelsTable2 = channelsTable.map { ChannelKey(it.id,it.timeshift) }.distinct()
        val channelsToFetch = programsDAO.userDataDao.loadChannelIds().let { channelsSet ->
            val channelsMap = channelsSet
            // A large server channel list (ChannelServer ids) restricts the fetch to channels it contains
            if (channelsMap.size > 900)
                channelsTable2.filter { it.channelId in channelsMap }
            else
                channelsTable2
        }

        // Delete programs of all deleted channels
        programsDAO.programsDao.__db.let { db ->
            val channels = performBlocking(db, true, false, ChannelQueries(3)) as List<String>
            // Stored keys minus the keys to fetch; programs of the leftover keys are deleted.
            val remove = ArrayList(channels).apply { removeAll(channelsToFetch.map { it.uniqueKey() }) }
            // Each delete gets at most 300 keys, e.g. 700 keys give deletes of 300, 300 and 100.
            remove.chunked(300).forEach { chunk ->
                performBlocking(db, false, true, ProgramDeleter(programsDAO.programsDao, chunk, 0))
            }
        }
        // Delete expired programs
        performBlocking(
            programsDAO.programsDao.__db, false, true,
            ProgramDbAction(AppUtils.getCutoffMillis(context), System.currentTimeMillis(), 0)
        )

        val knownVersions = performBlocking(programsDAO.programsDao.__db, true, false, ChannelQueries(0)) as List<ProgramWeekPair>
        val knownWeeks = performBlocking(programsDAO.programsDao.__db, true, false, ChannelQueries(2)) as List<ChannelTag>
        // Version rows whose key and week pair has no stored programs are deleted (mode 0).
        knownWeeks.filter {
            !knownVersions.any { db -> db.key == it.key && db.week == it.week }
        }.let { unknownVersions ->
            if (unknownVersions.isNotEmpty())
                performBlocking(
                    programsDAO.programsDao.__db, false, true,
                    CacheWriteAction(programsDAO.programsDao, unknownVersions, 0)
                )
        }

        bus.trySend(ChannelsUpdatedEvent())
        ((context.applicationContext as TVGuideApplication).fourthDependency.value as ImageCache).deleteStaleIcons()

        // With nothing to fetch, ChannelSyncFinishedEvent is not sent.
        if (channelsToFetch.isEmpty()) {
            dynamic.emit(DownloadCompleted())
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
                week, ArrayList(channelsToFetch.map { it.uniqueKey() })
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

            runBlocking { launchCoroutineForChannels(this,
                parallel2, channelSubsetVersions, source, week, versionRemote, downloaded,
                programsDAO, programsFetched, percentFetched, programsToFetch
            ) }
            dynamic.emit(SealedEventA())
            if (background.isNotEmpty()) {
                runBlocking { launchCoroutineForChannels2(this,
                    background, channelSubsetVersions, source, week, versionRemote, downloaded,
                    programsDAO, programsFetched, percentFetched, programsToFetch
                ) }
                dynamic.emit(SealedEventA())
            }

            // Record the fact that the programs of this week are valid for all fresh channels
            val newVersions = freshChannels.map { ChannelTag(it.uniqueKey(), week, versionRemote) }
            performBlocking(
                programsDAO.programsDao.__db, false, true,
                CacheWriteAction(programsDAO.programsDao, newVersions, 1)
            )
            // Record the fact that the programs of this week are valid for all currently downloaded channels
            programsDAO.getProgramVersions(week, ArrayList(downloaded.map { it.uniqueKey() }))
                .map { it.version }.let { foo ->
                    if (foo.isNotEmpty() && foo.all { it == versionRemote }) {
                        // The week marker is set only when at least one downloaded channel exists
                        // and every stored version equals the server's.
                        val bar = ChannelTag("programversion", week, versionRemote)
                        programsDAO.programsDao.updateSchedule(bar)
                    }
                }
        }

        AppUtils.getDataStore(source.context).edit(ChannelSettingsLambda(2, null, 0) as suspend (MutablePreferences) -> Unit)
        // The guide reaches the end of the last program stored: prog_max_date bounds the Today days, All week and search dates.
        val lastStop = performBlocking(programsDAO.programsDao.__db, true, false) { connection: SQLiteConnection ->
            connection.prepare("select max(stop) from Program").use { if (it.step() && !it.isNull(0)) it.getLong(0) else 0L }
        }
        AppUtils.getDataStore(source.context).edit { it[longPreferencesKey("prog_max_date")] = lastStop }

        bus.trySend(ChannelSyncFinishedEvent())
        dynamic.emit(DownloadCompleted())
    }
}
