package channels.ui

import com.zalnotix.tvguide.bookmarks.main.channels.ChannelsSearchEdit
import kotlin.jvm.internal.Lambda

class SearchEditSource(
    private val searchEdit: ChannelsSearchEdit,
    private val destination: Int,
) : Lambda<Any?>(0), Function0<Any?> {
    // Returns one of three values provided by the activity requireActivity() yields, picked by destination
    override fun invoke(): Any? {
        // requireActivity() is called again on every invoke. Any destination other than 0 or 1 falls to the factory.
        return when (destination) {
            0 -> searchEdit.requireActivity().viewModelStore
            1 -> searchEdit.requireActivity().defaultViewModelCreationExtras
            else -> searchEdit.requireActivity().defaultViewModelProviderFactory
        }
    }
}
