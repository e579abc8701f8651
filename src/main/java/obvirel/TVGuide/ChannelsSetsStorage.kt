package obvirel.TVGuide

import android.content.Context
import androidx.room.util.performBlocking
import app.channels.ChannelQueries
import app.channels.ChannelStore
import app.commands.CreateSavedListCommand
import app.commands.applyChannelSetCommand
import app.model.ChannelDetailEntry
import app.model.ChannelSetEntity
import app.program.Channel
import com.zalnotix.tvguide.TVGuideApplication
import kotlin.concurrent.thread

/**
 * The older screens' channel sets, kept in the program's user database: the channel catalogue
 * (table ChannelServer) and the user's sets (CreateSavedListCommand, as the new-set screen saves).
 */
class ChannelsSetsStorage(context: Context) {
    private val store: ChannelStore = storeOf(context)

    /** Every catalogue channel, its catalogue id as base name and key. */
    fun getAllChannels(context: Context): ArrayList<ChannelExt> =
        ArrayList(catalogue(storeOf(context)).map { channelOf(it) })

    /**
     * Saves [channelsSet] as a new set after the existing ones and gives it its position as id:
     * numbered 1..n in its order, or by the channels' own numbers (a TV's) when [byNumber].
     * The write runs off the calling thread (Room refuses the main thread); the call returns
     * when the set is stored.
     */
    @JvmOverloads
    fun addChannelsSet(channelsSet: ChannelsSetExt, byNumber: Boolean = false) {
        var failure: Throwable? = null
        thread {
            try {
                @Suppress("UNCHECKED_CAST")
                val sets = performBlocking(store.database, true, false, ChannelQueries(5)) as List<ChannelSetEntity>
                channelsSet.setVersion(sets.size)
                val channels = channelsSet.channels.map { ch -> Channel(ch.baseName, ch.name).apply { number = ch.number } }
                applyChannelSetCommand(store, CreateSavedListCommand(channelsSet.name, sets.size, channels, byNumber))
            } catch (e: Throwable) {
                failure = e
            }
        }.join()
        failure?.let { throw it }
    }

    /** The database belongs to the program and stays open for it: nothing of its own to close. */
    fun close() = Unit

    companion object {
        private fun storeOf(context: Context): ChannelStore =
            (context.applicationContext as TVGuideApplication).calendarSyncManager.userDataDao

        @Suppress("UNCHECKED_CAST")
        private fun catalogue(store: ChannelStore): List<ChannelDetailEntry> =
            performBlocking(store.database, true, false, ChannelQueries(16)) as List<ChannelDetailEntry>

        private fun channelOf(entry: ChannelDetailEntry) = ChannelExt(entry.id, entry.name, entry.name, 0)

        /**
         * One container per name (a catalogue channel's name or one of its other names, altNames,
         * comma separated; case ignored) with every channel that answers to it, for matching
         * names found elsewhere (a playlist, a TV).
         */
        @JvmStatic
        fun getAllChannelContainers(context: Context): ArrayList<ChannelContainer> {
            val byName = LinkedHashMap<String, ChannelContainer>()
            catalogue(storeOf(context)).forEach { entry ->
                val names = listOf(entry.name) + (entry.altNames?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList())
                names.distinctBy { it.lowercase() }.forEach { name ->
                    byName.getOrPut(name.lowercase()) { ChannelContainer(name, byName.size + 1) }.addChannel(channelOf(entry))
                }
            }
            return ArrayList(byName.values)
        }
    }
}
