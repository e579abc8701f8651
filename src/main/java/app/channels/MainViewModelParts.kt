package app.channels

import android.app.Application
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.room.RoomDatabase
import app.imagecache.ImageCache
import app.model.ChannelDetailEntry
import app.model.ChannelEntity
import app.permission.datastore
import app.program.Channel
import app.program.ChannelProgram
import app.program.ChannelRef
import app.settings.PermissionState
import app.ui.ChannelListState
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/*
 * The helpers MainViewModel builds its streams from, under the names it uses. Room queries and
 * lazies that exist under other names are joined by typealias.
 */

/** Room LiveData/Flow compute functions over the user-data tables (by ChannelQueries index). */
typealias RowMapper = ChannelQueries

/** MainViewModel's switchMap/map functions (0 set list, 1 a set's channels, 2 wrong reminders). */
typealias ViewModelMapper = ChannelLookup

/** Reminder counts by ReminderQueries index (3: upcoming active reminders, 9: wrong ones). */
typealias ReminderQuery = ReminderQueries
typealias IdQuery = ReminderQueries

/** Queries by one String argument (12: a set's channels, 4: saved search texts of a key). */
typealias KeyQuery = AppDatabaseQuery
typealias SuggestionQuery = AppDatabaseQuery

/** The single-thread dispatcher lazies of ServiceFactory. */
typealias DispatcherProvider = ServiceFactory

/** MainViewModel's `database.channelDao`: the user-data DAO (channels, sets, tags, reminders). */
val CalendarSyncManager.channelDao: ChannelStore get() = userDataDao

val ChannelStore.db: RoomDatabase get() = database
val CacheHolder.db: RoomDatabase get() = source

/* TVGuideApplication's members, for MainViewModel's `app` (typed Application). */
fun Application.database(): CalendarSyncManager = (this as TVGuideApplication).database()
fun Application.programUpdater(): ProgramUpdater = (this as TVGuideApplication).programUpdater
val Application.commandChannel: SendChannel<Any> get() = (this as TVGuideApplication).commandChannel
val Application.userPreferences: ImageCache get() = (this as TVGuideApplication).userPreferences

/**
 * Maps a stream for MainViewModel: 0 settings -> uuid of the current channel set ("" while none
 * is chosen), 1 catalogue rows -> catalogue channels, 2 a set's rows -> its channels, 15 settings ->
 * Pair(channels page mode, names without numbers); other
 * indices pass the settings on whole (their readers pick their keys).
 */
@Suppress("UNCHECKED_CAST")
class MappedFlow(upstream: Flow<*>, index: Int) : Flow<Any?> by upstream.map({ value ->
    when (index) {
        0 -> (value as Preferences)[stringPreferencesKey("last_channels_set_uuid")] ?: ""
        1 -> (value as List<ChannelDetailEntry>).map { Channel(it, null) }
        2 -> (value as List<ChannelEntity>).map { ChannelProgram(it) }
        15 -> (value as Preferences).let { Pair(it[stringPreferencesKey("channels_page")] ?: "0", it[booleanPreferencesKey("cnlhdnmr")] ?: false) }
        else -> value
    }
})

/**
 * 0: Pair(catalogue channels, the set's rows) -> the catalogue channels not in the set yet;
 * 1: a count -> Int.
 */
@Suppress("UNCHECKED_CAST")
class TransformedFlow(mode: Int, upstream: Flow<*>) : Flow<Any?> by upstream.map({ value ->
    when (mode) {
        0 -> {
            val pair = value as Pair<List<Channel>, List<ChannelEntity>>
            val inSet = pair.second.map { it.id }.toSet()
            pair.first.filter { it.id !in inSet }
        }
        else -> (value as Number?)?.toInt() ?: 0
    }
})

/** combine() transform of two streams into a Pair (cases 0, 1 and 3 of ProgramListCoroutine). */
class CombineTransform(arity: Int, continuation: Any?, val caseId: Int) : suspend (Any?, Any?) -> Any? {
    override suspend fun invoke(first: Any?, second: Any?): Any? = Pair(first, second)
}

/**
 * The channel search: (query, the set's rows, catalogue channels, saved queries) -> state with
 * the set's and the catalogue's channels whose name contains the query.
 */
class ChannelStateCombiner(private val owner: MainViewModel, continuation: Any?) : suspend (Array<Any?>) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(values: Array<Any?>): Any? {
        val query = values[0] as String?
        val catalogue = values[2] as List<Channel>
        val matches = { name: String -> query.isNullOrBlank() || name.contains(query.trim(), ignoreCase = true) }
        val mine = (values[1] as List<ChannelEntity>).map { ChannelProgram(it) }.filter { matches(it.channelName) }
        return ChannelListState(query, mine, catalogue.filter { matches(it.name) }, values[3] as List<String>)
    }
}

/**
 * The reminder permission state (settings badge): with upcoming reminders notified by the app
 * itself (reminders_type "0", not the calendar), POST_DENIED/EXACT_DENIED when Android blocks them.
 */
class ReminderCombiner(private val application: Application, continuation: Any?) : suspend (Any?, Any?, Any?) -> Any? {
    override suspend fun invoke(count: Any?, settings: Any?, trigger: Any?): PermissionState {
        val selfNotified = ((settings as Preferences)[stringPreferencesKey("reminders_type")] ?: "0") == "0"
        return ReminderStatusChecker(application).check((count as Int) > 0, selfNotified)
    }
}

/** MainViewModel.runQuery: runs [query] on the settings inside one DataStore edit. */
class QueryTask(
    private val owner: MainViewModel,
    private val query: (Any?) -> Any?,
    continuation: Any?,
    val mode: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.getApplication<Application>().datastore.edit { query(it) }
    }
}

/** Makes [set] the current channel set (= ActionSuspendLambda 12). */
class SelectChannelTask(private val owner: MainViewModel, private val set: ChannelRef) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.getApplication<Application>().datastore.edit {
            it[stringPreferencesKey("last_channels_set_uuid")] = set.key
            it[booleanPreferencesKey("afteraddchannels")] = true
        }
    }
}

/** Body of MainViewModel.channelActor: the channel catalogue sync, one pass per request. */
class ChannelWorker(private val owner: MainViewModel, private val application: Application, continuation: Any?) :
    suspend (ActorScope<ChannelSyncRequest>) -> Unit {
    override suspend fun invoke(scope: ActorScope<ChannelSyncRequest>) {
        ChannelSyncJob2(owner, application).run(scope)
    }
}

/** A request to MainViewModel.channelActor: one catalogue sync pass. */
class ChannelSyncRequest

/** Emitted on MainViewModel.sourceFlow when a catalogue sync pass starts. */
class SyncStarted : SealedEvent()
