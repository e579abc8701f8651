/*
 * Acts as a no-argument function that returns the host activity's view model store (code 0), its
 * creation extras (code 1) or, for any other code, its default factory.
 */
package app.bookmarks.ui

import com.zalnotix.tvguide.bookmarks.pages.AllWeekViewPager

class AllWeekPagerLambda(val fragment: AllWeekViewPager, private val type: Int) : () -> Any? {
    override operator fun invoke(): Any? =
        when (type) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
}
