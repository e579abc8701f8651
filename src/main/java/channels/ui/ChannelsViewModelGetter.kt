/*
 * Returns the hosting activity's view model store, creation extras or default factory for
 * modeIndex 0, 1 or 2, and the Channels fragment itself for any other index.
 */
package channels.ui

import com.zalnotix.tvguide.bookmarks.main.channels.Channels

class ChannelsViewModelGetter(
    private val channels: Channels,
    private val modeIndex: Int
) : Function0<Any> {
    override fun invoke(): Any {
        return when (modeIndex) {
            0 -> channels.requireActivity().viewModelStore
            1 -> channels.requireActivity().defaultViewModelCreationExtras
            2 -> channels.requireActivity().defaultViewModelProviderFactory
            else -> channels
        }
    }
}
