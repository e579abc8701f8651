package channels.ui

import com.zalnotix.tvguide.bookmarks.main.channels.ChannelsSearch

// Supplies the activity's view model store, creation extras or factory
class ChannelsSearchDefaultsGetter(val fragment: ChannelsSearch, private val kind: Int) :
    () -> Any? {
    /**
     * Kind 0 gives the store, 1 the creation extras, any other kind the factory. requireActivity
     * throws if the fragment is not attached.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> fragment.requireActivity().viewModelStore
        1 -> fragment.requireActivity().defaultViewModelCreationExtras
        else -> fragment.requireActivity().defaultViewModelProviderFactory
    }
}
