package app.ui

import app.program.Channel
import app.program.ChannelProgram

/**
 * The channel search of MainViewModel: the query, the channels of the current set and the catalogue
 * channels whose name contains the query (all of them while it is empty), and the saved queries.
 */
class ChannelListState(
    val query: String? = null,
    val myChannels: List<ChannelProgram> = emptyList(),
    val channels: List<Channel> = emptyList(),
    val suggestions: List<String> = emptyList(),
)
