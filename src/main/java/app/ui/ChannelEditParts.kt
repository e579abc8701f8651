package app.ui

import androidx.lifecycle.asFlow
import app.channels.MainViewModel
import app.program.Channel
import app.program.ChannelProgram
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import app.model.ChannelEntity

/** A catalogue channel taken apart as (id, base name), as ChannelEditFragment's add action does. */
operator fun Channel.component1(): String = id
operator fun Channel.component2(): String = name

/**
 * The current set's channels and the whole catalogue, for the channel editor's variants (fresh
 * rows each time: the variants list marks those in the set).
 */
@Suppress("UNCHECKED_CAST")
val MainViewModel.suggestionsFlow: Flow<Pair<List<ChannelProgram>, List<Channel>>>
    get() = serverChannels.map { pair ->
        val (all, rows) = pair as Pair<List<Channel>, List<ChannelEntity>>
        Pair(rows.map { ChannelProgram(it) }, all.map { c -> Channel(c.id, c.name).apply { number = c.number } })
    }
