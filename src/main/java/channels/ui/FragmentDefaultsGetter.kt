package channels.ui

// Supplies the activity's view model store, creation extras or factory
class FragmentDefaultsGetter(val fragment: ChannelsFragment2, private val kind: Int) :
    () -> Any? {
    /**
     * Kind 0 gives the store, 1 the creation extras, and any other value the factory.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> fragment.requireActivity().viewModelStore
        1 -> fragment.requireActivity().defaultViewModelCreationExtras
        else -> fragment.requireActivity().defaultViewModelProviderFactory
    }
}
