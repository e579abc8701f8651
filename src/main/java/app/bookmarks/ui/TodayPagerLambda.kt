/*
 * Returns the activity's view model store (mode 0), creation extras (mode 1) or provider factory
 * (mode 2), or the pager itself for any other mode.
 */
package app.bookmarks.ui

import com.zalnotix.tvguide.bookmarks.pages.TodayViewPager

class TodayPagerLambda(
    private val pager: TodayViewPager,
    private val mode: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (mode) {
        0 -> pager.requireActivity().viewModelStore
        1 -> pager.requireActivity().defaultViewModelCreationExtras
        2 -> pager.requireActivity().defaultViewModelProviderFactory
        else -> pager
    }
}
