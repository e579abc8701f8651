package obvirel.TVGuide

/**
 * The names a TV listed, each with the channel it matched (the M3U import's [ChannelsFoundFragment]);
 * a tap on a row lets the user pick another channel. Every matched row is saved, so rows have no tick.
 */
class FoundChannelsFragment : ChannelsFoundFragment() {

    /** The Smart TV import screen: its names for what [ChannelsFoundFragment.Listener] asks. */
    interface FoundChannelsListener : ChannelsFoundFragment.Listener {
        fun getChannelContainers(): ArrayList<ChannelContainer>?
        fun getPickerChannels(): ArrayList<ChannelExt>?
        fun getAltIndex(): Int
        fun showChannelPicker(position: Int)

        override fun getFoundContainers() = getChannelContainers()
        override fun getChannelsForEdit() = getPickerChannels()
        override fun getSelectedAltIndex() = getAltIndex()
        override fun editChannelAt(position: Int) = showChannelPicker(position)
    }

    override val tickable get() = false

    /** Shows the row at [position] again after its channel changed. */
    fun updateItem(position: Int) = selectPosition(position)
}
