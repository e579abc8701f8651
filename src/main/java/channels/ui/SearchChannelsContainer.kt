/*
 * Holds one snapshot of channel search results. Equality and hash use only the uuid, so two
 * snapshots with identical lists differ. A copy() keeps the uuid and so equals its source.
 */
package channels.ui

import app.program.Channel
import app.program.ChannelProgram
import app.program.ChannelRef
import java.util.UUID

data class SearchChannelsContainer(
    val query: String? = null,
    val myChannels: List<ChannelProgram> = listOf(),
    val allChannels: List<Channel> = listOf(),
    val suggestions: List<Any> = listOf(),
    val uuid: String = UUID.randomUUID().toString()
) {
    override fun equals(other: Any?): Boolean = (other as? SearchChannelsContainer)?.uuid == uuid
    override fun hashCode(): Int = uuid.hashCode()
}
