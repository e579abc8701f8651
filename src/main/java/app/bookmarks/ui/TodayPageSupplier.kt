/*
 * Returns the host activity's view model store, creation extras or provider factory for stage 0, 1
 * or any other value.
 */
package app.bookmarks.ui

import com.zalnotix.tvguide.bookmarks.pages.Today

class TodayPageSupplier(
    val page: Today,
    val stage: Int
) : () -> Any? {
    override fun invoke(): Any? {
        return when (stage) {
            0 -> page.requireActivity().viewModelStore
            1 -> page.requireActivity().defaultViewModelCreationExtras
            else -> page.requireActivity().defaultViewModelProviderFactory
        }
    }
}
