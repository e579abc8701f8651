/*
 * Supplies, for each kind, the host activity's view model store or its default creation extras;
 * any other kind returns its default view model factory.
 */
package app.programs

import com.zalnotix.tvguide.bookmarks.Tags

class TagsSupplier(private val tags: Tags, private val kind: Int) : () -> Any? {
    override fun invoke() = when (kind) {
        0 -> tags.requireActivity().viewModelStore
        1 -> tags.requireActivity().defaultViewModelCreationExtras
        else -> tags.requireActivity().defaultViewModelProviderFactory
    }

}
