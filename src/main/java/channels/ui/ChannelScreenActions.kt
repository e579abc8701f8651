package channels.ui

import app.channels.MainViewModel
import app.main.ChannelActions
import app.program.ChannelKey
import app.program.ChannelProgram
import app.program.ChannelRef
import androidx.lifecycle.LiveData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/*
 * The names the channel screens (Channels, ChannelsSearch, ChannelsSearchEdit, the editor pages)
 * call MainViewModel's channel members by.
 */

/** Runs a channel-list action: kind 1 makes the payload set the current one. */
fun MainViewModel.launchAction(action: ChannelActions) {
    if (action.kind == 1) selectChannelSet(action.payload as ChannelRef)
}

/** A channel about to be previewed: its programs are downloaded (as recordEvent does). */
fun MainViewModel.selectChannel(key: ChannelKey) = recordEvent(key)

/** A suggestion or a submitted query becomes the channel search's query. */
fun MainViewModel.setFilter(query: String) {
    searchQuery.value = query
}

fun MainViewModel.filterBySearchAll(query: String) {
    searchQuery.value = query
}

/** While the channel lists refresh, a channel is added at the end without the add dialog. */
val MainViewModel.isSearching: Boolean get() = isRefreshing

/** The channels of the current set (the numbers of new channels follow the last one). */
@Suppress("UNCHECKED_CAST")
val MainViewModel.programs: LiveData<List<ChannelProgram>> get() = channels as LiveData<List<ChannelProgram>>


/** The channel search's state (query, matching channels, suggestions) for ChannelsSearch / ChannelsSearchEdit. */
val MainViewModel.searchResultsState: Flow<Any?> get() = channelListState
val MainViewModel.state: Flow<Any?> get() = channelListState

/** A channel picked in the editor's search becomes the one the week pager shows next (currentUuid). */
fun MainViewModel.selectProgram(channel: ChannelProgram) {
    currentUuid = channel.sourceId
}

/**
 * The catalogue channels matching the channel search (the editor's "all" tab, ChannelsFragment);
 * those the current set holds offer delete of the set's own row in place of add.
 */
@Suppress("UNCHECKED_CAST")
val MainViewModel.suggestionsState: Flow<List<app.program.Channel>>
    get() = (channelListState as kotlinx.coroutines.flow.StateFlow<app.ui.ChannelListState>).map { state ->
        state.channels.map { c ->
            val mine = state.myChannels.firstOrNull { it.id == c.id } ?: return@map c
            app.program.Channel(c.id, c.name).apply { number = c.number; hidden = true; uuid = mine.uuid }
        }
    }
