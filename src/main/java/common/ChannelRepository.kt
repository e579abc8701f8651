package common

import android.content.Context
import obvirel.TVGuide.ChannelExt
import obvirel.TVGuide.ChannelsSetsStorage

/** Every channel of the program's catalogue, to pick from by hand. */
class ChannelRepository(private val context: Context) {
    fun getChannels(): ArrayList<ChannelExt> = ChannelsSetsStorage(context).getAllChannels(context)
}
