/*
 * Returns the hosting activity's view model store (mode 0), creation extras (mode 1) or provider
 * factory (any other mode).
 */
package app.bookmarks.ui

import com.zalnotix.tvguide.bookmarks.pages.AllWeek

class AllWeekLambda(
    private val week: AllWeek,
    private val mode: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (mode) {
        0 -> week.requireActivity().viewModelStore
        1 -> week.requireActivity().defaultViewModelCreationExtras
        else -> week.requireActivity().defaultViewModelProviderFactory
    }
}
