package common

import android.content.Context
import obvirel.TVGuide.ChannelContainer
import obvirel.TVGuide.ChannelsSetExt
import obvirel.TVGuide.ChannelsSetsStorage

/** The older Smart TV import's channel store: the program's catalogue and channel sets, as [ChannelsSetsStorage] keeps them. */
class ChannelDbHelper(context: Context) {
    private val storage = ChannelsSetsStorage(context)

    /** Saves [channelsSet] as a new channel set of the program, with the TV's channel numbers. */
    fun saveChannelsSet(channelsSet: ChannelsSetExt) = storage.addChannelsSet(channelsSet, true)

    fun close() = storage.close()

    companion object {
        /**
         * One container per catalogue name, for matching the names a TV lists: its names list
         * holds the name too, as the TV names are looked up in it alone.
         */
        @JvmStatic
        fun loadChannelContainers(context: Context): ArrayList<ChannelContainer> =
            ChannelsSetsStorage.getAllChannelContainers(context).onEach { it.addChannelName(it.name) }
    }
}
