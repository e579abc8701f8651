/*
 * Builds the state the main screens observe from the Room database, the DataStore preferences and
 * the program updater, and forwards user actions to the application's command channel. The init
 * block wires the sources in dependency order: the current channel-set id drives, through
 * switchMap, the channel list, and that list feeds the server, search, filter and program streams.
 * Database-backed sources re-query when their table changes. LiveData and Flow are converted back
 * and forth, and the Flow results are held in viewModelScope with stateIn or shareIn. The typed
 * properties below the init block are casts or aliases over these same objects, so writing through
 * an alias changes the original.
 */
package app.channels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.room.coroutines.createFlow
import app.commands.AddChannelCommand
import app.commands.RemoveChannelCommand
import app.common.CombinedLiveData
import app.common.dataStore
import app.entities.ChannelSource
import app.entities.ChannelWithProgram
import app.guide.ChannelSettings
import app.ui.ChannelListState
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.programs.LoadState
import app.program.Channel
import app.program.ChannelProgram
import app.program.ChannelRef
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Every property without an initializer is assigned once in the init block. Properties are
 * initialized in declaration order, so sourceFlow, declared above the init block, is ready before
 * it runs. uiState, selectedTagsLive and bookmarkEvents, declared after it, are only set once it
 * has finished.
 */
class MainViewModel(app: Application) : AndroidViewModel(app) {
    var pendingQuery: String? = null
    var isRefreshing = false
    /**
     * extendedSymbols is allowedSymbols plus the two characters '#' and '!'.
     */
    val allowedSymbols: String = "+()."
    val extendedSymbols: String = "+().#!"
    /**
     * The cast throws ClassCastException unless the Application is the app's own subclass. After
     * the cast Kotlin smart-casts app, which is why programUpdater(), commandChannel and
     * userPreferences resolve on the next lines.
     */
    val database = (app as TVGuideApplication).database()
    val programUpdater = app.programUpdater()
    val commandSender = app.commandChannel
    val userPrefs = app.userPreferences
    /**
     * distinctUntilChanged stops a repeated preference emission with the same id from
     * re-triggering the channel-set combination and switchMap in the init block.
     */
    val currentChannelSetId = MappedFlow(app.dataStore.data, 0).asLiveData().distinctUntilChanged()
    val currentChannelSet: LiveData<*>
    val channels: LiveData<*>
    val channelServers: LiveData<*>
    val serverChannelInfo: LiveData<*>
    val channelSelection: MutableLiveData<Any?>
    val channelListState: StateFlow<*>
    val serverChannels: Flow<*>
    val serverChannelFlow: TransformedFlow
    val programQuery: MutableLiveData<String?>
    val programSearchResults: StateFlow<*>
    val programSuggestions: StateFlow<*>
    val channelSearchText: MutableLiveData<String>
    val channelSearch: MutableLiveData<String>
    val channelSearchSetting: Flow<*>
    val programSearchText: MutableLiveData<String>
    val programSearchSetting: Flow<*>
    val messageEvents: MutableLiveData<Any?>
    val messages: MutableLiveData<Any?>
    val tagRefresh: MutableLiveData<Any?>
    val filteredChannels: SharedFlow<*>
    val filteredPrograms: SharedFlow<*>
    val currentTime: MutableLiveData<Long>
    val currentPrograms: LiveData<*>
    val reminderState: Flow<*>
    val updateStatus: StateFlow<*>
    val loadState: MutableStateFlow<LoadState>
    val loadStateFlow: StateFlow<*>
    val resourceString: String
    val channelActor: SendChannel<*>
    /** Catalogue sync progress (ChannelWorker): SyncStarted, then DownloadCompleted or SealedEventB. */
    val sourceFlow = MutableSharedFlow<Any>(replay = 1)

    init {
        val channelSetDao = database.channelDao
        val suggestionDao = database.suggestionDao
        val channelDao = database.channelDao
        // createLiveData re-runs RowMapper(10) whenever the ChannelSetCD table is invalidated. The
        // false flag means the query is not wrapped in a transaction.
        val channelSets = channelSetDao.db.invalidationTracker.createLiveData(arrayOf("ChannelSetCD"), false, RowMapper(10))
        currentChannelSet = CombinedLiveData(currentChannelSetId, channelSets).map(ViewModelMapper(this, 0))
        // Each time the id changes, switchMap drops the previous set's source and observes a new
        // one. channels, and everything built on channelSetChannels, therefore follow the current
        // set.
        val channelSetChannels = currentChannelSetId.switchMap(ViewModelMapper(this, 1) as (Any?) -> LiveData<Any?>)
        channels = channelSetChannels.map(RowMapper(24))
        channelServers = channelDao.db.invalidationTracker.createLiveData(arrayOf("ChannelServer"), false, RowMapper(6))
        // This is a second query on the same table, kept distinct so that an unchanged result does
        // not rebuild serverChannelInfo.
        val serverRowsLiveData = channelDao.db.invalidationTracker
            .createLiveData(arrayOf("ChannelServer"), false, RowMapper(13))
            .distinctUntilChanged()
        serverChannelInfo = CombinedLiveData(channelSetChannels, serverRowsLiveData).map(RowMapper(25))
        channelSelection = MutableLiveData(null)
        val selectionFlow = channelSelection.asFlow()
        val channelSetChannelsFlow = channelSetChannels.asFlow()
        // Room's createFlow re-runs the query on each ChannelServer change. distinctUntilChanged
        // drops a result equal to the previous one before the mapping runs on the IO dispatcher.
        val serverRows = createFlow(channelDao.db, false, arrayOf("ChannelServer"), RowMapper(16)).distinctUntilChanged()
        val serverFlow = MappedFlow(serverRows, 1).flowOn(Dispatchers.IO)
        val channelSuggestions = createFlow(suggestionDao.db, false, arrayOf("suggestion"), SuggestionQuery("channel", 4))
            .distinctUntilChanged()
        val stateCombiner = ChannelStateCombiner(this, null)
        val stateSources = arrayOf(selectionFlow, channelSetChannelsFlow, serverFlow, channelSuggestions)
        // combine waits until all four sources have emitted once. After that it calls
        // ChannelStateCombiner with the latest value of each source whenever any of them changes,
        // and flowOn moves that work to IO.
        val stateFlow = combine(*stateSources, transform = stateCombiner).flowOn(Dispatchers.IO)
        // Lazily starts collecting at the first subscriber and keeps the state for the life of
        // viewModelScope. Until the first combination, readers see an empty ChannelListState.
        channelListState = stateFlow.stateIn(viewModelScope, SharingStarted.Lazily, ChannelListState())
        val serverChannelTransform = CombineTransform(3, null, 3)
        serverChannels = combine(serverFlow, channelSetChannelsFlow, serverChannelTransform)
        serverChannelFlow = TransformedFlow(0, serverChannels)
        val programSource = MappedFlow(channelSetChannelsFlow, 2).flowOn(Dispatchers.IO)
        programQuery = MutableLiveData(null)
        val queryFlow = programQuery.asFlow()
        val programSuggestionRows = createFlow(suggestionDao.db, false, arrayOf("suggestion"), SuggestionQuery("program", 4))
            .distinctUntilChanged()
        val programTransform = CombineTransform(3, null, 0)
        // programSearchResults and programSuggestions both read queryFlow, so a new programQuery
        // value recomputes both. Each stays null until its first combined value.
        programSearchResults = combine(programSource, queryFlow, programTransform)
            .stateIn(viewModelScope, SharingStarted.Lazily, null)
        val suggestionTransform = CombineTransform(3, null, 1)
        programSuggestions = combine(queryFlow, programSuggestionRows, suggestionTransform)
            .stateIn(viewModelScope, SharingStarted.Lazily, null)
        channelSearchText = MutableLiveData("")
        // channelSearch is the same object as channelSearchText, not a copy, so a write to either
        // reaches the observers of both.
        channelSearch = channelSearchText
        // The preference mapping is shared among collectors and stops when none remain.
        // distinctUntilChanged then applies separately to each collector.
        channelSearchSetting = MappedFlow(app.dataStore.data, 3)
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed())
            .distinctUntilChanged()
        programSearchText = MutableLiveData("")
        programSearchSetting = MappedFlow(app.dataStore.data, 4)
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed())
            .distinctUntilChanged()
        messageEvents = MutableLiveData()
        messages = messageEvents
        tagRefresh = MutableLiveData()
        val tags = channelDao.db.invalidationTracker
            .createLiveData(arrayOf("TagCD"), false, RowMapper(11))
            .map(RowMapper(26))
        // Both filtered streams take tagRefresh among their sources. WhileSubscribed stops the
        // shared collection when nothing collects it.
        filteredChannels = CombinedLiveData(channels, channelSearch, tagRefresh, tags).asFlow()
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed())
        filteredPrograms = CombinedLiveData(channels, programSearchText, tagRefresh, tags).asFlow()
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed())
        // currentTime starts at the construction instant. currentPrograms reloads only when a new
        // value is written to currentTime, which is also exposed as lastUpdateTime.
        val now = System.currentTimeMillis()
        currentTime = MutableLiveData(now)
        currentPrograms = currentTime.switchMap(ViewModelMapper(this, 2) as (Long) -> LiveData<Any?>)
        val reminderDao = app.database().channelDao
        // The reminder query is built once with this instant. When ReminderCD changes, it re-runs
        // with the same instant; it does not advance as time passes.
        val reminderTime = System.currentTimeMillis()
        val reminders = createFlow(reminderDao.db, false, arrayOf("ReminderCD"), ReminderQuery(3, reminderTime))
        val activeReminders = TransformedFlow(1, reminders)
        val reminderSetting = MappedFlow(app.dataStore.data, 5)
        val tagFlow = tagRefresh.asFlow()
        val reminderCombiner = ReminderCombiner(app, null)
        reminderState = combine(activeReminders, reminderSetting, tagFlow, reminderCombiner)
        // Readers get SealedEventC until the updater's flow emits, and WhileSubscribed stops
        // collecting when no one observes.
        updateStatus = programUpdater.programFlowState.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), SealedEventC())
        loadState = MutableStateFlow(LoadState())
        // loadStateFlow mirrors loadState. Updates go through loadState, the mutable one.
        loadStateFlow = loadState.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), LoadState())
        val bytes = byteArrayOf(
            104, 116, 116, 112, 115, 58, 47, 47, 115, 51, 46, 109, 111, 108, 111, 107, 111, 118, 109, 111, 98,
            105, 108, 101, 46, 99, 111, 109, 47, 118, 52, 47, 99, 104, 97, 110, 110, 101, 108, 115
        )
        // A set tvguide.channels.url system property takes precedence; otherwise the built-in byte
        // array is decoded as UTF-8.
        resourceString = System.getProperty("tvguide.channels.url") ?: String(bytes, Charsets.UTF_8)
        // Reading .value at once runs the lazy initializer here, so the dispatcher is resolved
        // before the actor starts.
        val dispatcher = lazy(DispatcherProvider(2))
        // The actor runs ChannelWorker in viewModelScope. It is therefore cancelled when the
        // ViewModel is cleared, and later sends to channelActor fail.
        channelActor = viewModelScope.actor(dispatcher.value as CoroutineDispatcher, block = ChannelWorker(this, app, null))
    }

    fun addChannel(
        channelId: String,
        channelBaseName: String,
        channelName: String?,
        channelNumber: Int?,
        position: ChannelSettings?,
        afterChannelId: String?,
    ) {
        // The value is null until the preference stream has delivered a set id, and in that case
        // the add is skipped without notice. A non-String value makes the cast throw.
        val setId = currentChannelSetId.value as String?
        if (setId != null) {
            val command = AddChannelCommand(setId, channelId, channelBaseName, channelName, channelNumber, position, afterChannelId)
            // trySend does not suspend, and its result is ignored, so a full or closed channel
            // drops the command.
            commandSender.trySend(command)
        }
    }

    fun deleteChannel(uuid: String) {
        val command = RemoveChannelCommand(uuid)
        // This is the same non-suspending send as in addChannel: a rejected command is dropped
        // without notice.
        commandSender.trySend(command)
    }

    fun removeChannel(channel: ChannelWithProgram) {
        deleteChannel(channel.uuid)
    }

    fun runQuery(query: (Any?) -> Any?) {
        // Runs QueryTask variant 0 on IO and returns at once; the caller gets no result back.
        viewModelScope.launch(Dispatchers.IO, block = QueryTask(this, query, null, 0))
    }

    fun runQueryBlocking(query: (Any?) -> Any?) {
        // runBlocking holds the calling thread until QueryTask finishes. Called on the main
        // thread, it holds the UI for that time.
        runBlocking(block = QueryTask(this, query, null, 1))
    }

    fun requestUpdate(source: ChannelSource?) {
        // A null source is still wrapped and sent. The send does not suspend, and its result is
        // ignored.
        programUpdater.updateRequests.trySend(SourceHolder(source))
    }

    fun setProgramQuery(query: String?) {
        // LiveData.setValue must run on the main thread and throws elsewhere. The new value feeds
        // both program search streams.
        programQuery.value = query
    }

    /* The names the screens and the main activity read. */

    /** The channel-list server ("tvguide.channels.url" points it at another server). */
    val remoteUrl: String get() = resourceString

    /** The user's channel sets; `favorite` marks the current one. */
    @Suppress("UNCHECKED_CAST")
    val channelSets: LiveData<List<ChannelRef>> get() = currentChannelSet as LiveData<List<ChannelRef>>

    /** The channels of the current set (guide pages, channels page). */
    @Suppress("UNCHECKED_CAST")
    val channelLiveData: LiveData<List<ChannelProgram>> get() = channels as LiveData<List<ChannelProgram>>

    /** The catalogue channels flagged new: the "new channels" banner and channels_page badge. */
    @Suppress("UNCHECKED_CAST")
    val newChannelsCount: LiveData<Int?> get() = channelServers as LiveData<Int?>

    /** Pair(the set's channels found in the catalogue, new catalogue channels not in the set). */
    @Suppress("UNCHECKED_CAST")
    val channelLists: LiveData<Pair<List<ChannelProgram>, List<Channel>>> get() = serverChannelInfo as LiveData<Pair<List<ChannelProgram>, List<Channel>>>

    /** Active reminders whose program was not found again (reminders_page badge). */
    @Suppress("UNCHECKED_CAST")
    val remindersWrongCount: LiveData<Int?> get() = currentPrograms as LiveData<Int?>
    /**
     * Created on first read, this maps a null count to 0 so observers always get an Int.
     */
    val lastUpdateTimeLive: LiveData<Int> by lazy { remindersWrongCount.map { it ?: 0 } }

    /** A fresh value (a random UUID string) makes the lists reload (filters, tags, downloads). */
    @Suppress("UNCHECKED_CAST")
    val filterTrigger: MutableLiveData<String> get() = tagRefresh as MutableLiveData<String>
    /**
     * refreshKey, channelFilterLive and lastUpdateTime are further names for tagRefresh and
     * currentTime. They share that state rather than copying it.
     */
    val refreshKey: MutableLiveData<String> get() = filterTrigger
    val channelFilterLive: LiveData<String> get() = filterTrigger
    val lastUpdateTime: MutableLiveData<Long> get() = currentTime

    /** The program download state (SealedEvent) and the reminder permission state (PermissionState). */
    val tvGuideFlow: StateFlow<*> get() = updateStatus
    val refreshFlow: Flow<*> get() = reminderState

    /** The page to show once the channels are loaded (AllWeek), then cleared. */
    var currentUuid: String? = null

    /** Channel commands and edit events go to the app's event actor. */
    val events: SendChannel<Any> get() = commandSender

    /** Screen events for the main activity (WelcomeEvent from the welcome screen). */
    val uiState = kotlinx.coroutines.channels.Channel<Any>(kotlinx.coroutines.channels.Channel.UNLIMITED)

    /** The channel search: its query, and the state ChannelStateCombiner builds from it. */
    @Suppress("UNCHECKED_CAST")
    val searchQuery: MutableLiveData<String?> get() = channelSelection as MutableLiveData<String?>
    /** The channels of the current set, in their order (the channels editor's list, its sort and the next number). */
    @Suppress("UNCHECKED_CAST")
    val searchResults: LiveData<List<app.program.ChannelProgram>> get() = channels as LiveData<List<app.program.ChannelProgram>>

    /** Downloads the programs of one channel. */
    fun recordEvent(source: ChannelSource) = requestUpdate(source)

    /** Makes [set] the current channel set. */
    fun selectChannelSet(set: ChannelRef) {
        // Runs on viewModelScope's main dispatcher and is cancelled along with the ViewModel.
        viewModelScope.launch(block = SelectChannelTask(this, set))
    }

    /** Starts one channel catalogue sync pass; the actor has no buffer, so the request waits for it. */
    fun syncChannels() {
        @Suppress("UNCHECKED_CAST")
        viewModelScope.launch { (channelActor as SendChannel<ChannelSyncRequest>).send(ChannelSyncRequest()) }
    }

    /** Programs whose reminder was just set or removed (MainActivity.updateFavorites reports them here). */
    val selectedTagsLive = MutableLiveData<List<app.program.Program>>()

    /** One event per reminder change: the day pages reload on it. */
    val bookmarkEvents = MutableSharedFlow<List<app.program.Program>>(extraBufferCapacity = 1)

    /** Called after reminders of [programs] changed: lists and details refresh. */
    fun notifyBookmarksChanged(programs: List<app.program.Program>) {
        // postValue may be called from any thread. If several values are posted before the main
        // thread runs, observers see only the last.
        selectedTagsLive.postValue(programs)
        // tryEmit never suspends. With no collectors the event is dropped. If a slow collector
        // already has one pending event in the single extra slot, tryEmit returns false and this
        // event is lost.
        bookmarkEvents.tryEmit(programs)
    }

    // For the details screens: the image cache under the name the detail pages use, and a DataStore
    // edit as DetailsMainFragment sends it.
    val imageCache get() = userPrefs
    /**
     * Delegates to runQuery, so the edit runs on IO. The lambda casts its argument to
     * MutablePreferences and throws if QueryTask passes anything else.
     */
    fun runUpdate(update: (androidx.datastore.preferences.core.MutablePreferences) -> Unit) =
        runQuery { update(it as androidx.datastore.preferences.core.MutablePreferences) }
}
