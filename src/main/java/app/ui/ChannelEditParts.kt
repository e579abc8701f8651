package app.ui

import androidx.lifecycle.asFlow
import app.channels.MainViewModel
import app.program.Channel
import app.program.ChannelProgram
import kotlinx.coroutines.flow.Flow

/** A catalogue channel taken apart as (id, base name), as ChannelEditFragment's add action does. */
operator fun Channel.component1(): String = id
operator fun Channel.component2(): String = name

/** The current set's channels and the catalogue channels, for the channel editor's variants. */
val MainViewModel.suggestionsFlow: Flow<Pair<List<ChannelProgram>, List<Channel>>>
    get() = channelLists.asFlow()
