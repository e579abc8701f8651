/*
 * Producer for ViewModelLazy: kind 0 yields the activity's store, 1 its creation extras and other
 * kinds its factory, each unchecked-cast to T.
 */
package app.ui

class OwnerStoreGetter<T>(val owner: ChannelSetAddFragment, val kind: Int) : () -> T {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T = when (kind) {
        0 -> owner.requireActivity().viewModelStore
        1 -> owner.requireActivity().defaultViewModelCreationExtras
        else -> owner.requireActivity().defaultViewModelProviderFactory
    } as T
}
