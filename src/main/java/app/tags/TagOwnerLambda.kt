/*
 * Returns one of three activity-level ViewModel objects for a ChannelTagsFragment, chosen by kind.
 */
package app.tags

import kotlin.jvm.internal.Lambda

// Supplies the activity's ViewModel store, creation extras and factory
class TagOwnerLambda(
        private val fragment: ChannelTagsFragment,
        private val kind: Int) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            // Kinds 0 and 3 give the store, 1 and 4 give the creation extras, and 2 or any other
            // value gives the factory. Each call needs the fragment to be attached, because
            // requireActivity throws otherwise.
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            2 -> fragment.requireActivity().defaultViewModelProviderFactory
            3 -> fragment.requireActivity().viewModelStore
            4 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
