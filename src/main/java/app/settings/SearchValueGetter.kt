/*
 * Returns, by kind, the hosting activity's view-model store (0), creation extras (1) or default
 * factory (any other value), read on each call.
 */
package app.settings

import com.zalnotix.tvguide.bookmarks.main.Search

internal class SearchValueGetter(
    private val search: Search,
    private val kind: Int
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> search.requireActivity().viewModelStore
            1 -> search.requireActivity().defaultViewModelCreationExtras
            else -> search.requireActivity().defaultViewModelProviderFactory
        }
    }
}
