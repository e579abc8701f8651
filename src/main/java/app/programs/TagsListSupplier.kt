/*
 * Supplies, for each kind, the host activity's view model store, its default creation extras or
 * its default factory; any other kind returns the TagsList itself.
 */
package app.programs

import com.zalnotix.tvguide.bookmarks.TagsList

class TagsListSupplier(private val list: TagsList, private val kind: Int) : () -> Any {
    override fun invoke() = when (kind) {
        0 -> list.requireActivity().viewModelStore
        1 -> list.requireActivity().defaultViewModelCreationExtras
        2 -> list.requireActivity().defaultViewModelProviderFactory
        else -> list
    }
}
