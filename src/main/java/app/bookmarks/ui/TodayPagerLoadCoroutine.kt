/*
 * Reloads the pager's days while its view is started. One path reloads on every start using the
 * filter-changed flag. The other reloads with true on each filter emission.
 */
package app.bookmarks.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.zalnotix.tvguide.bookmarks.pages.TodayViewPager
import kotlinx.coroutines.flow.collectLatest

suspend fun TodayViewPager.updatePagesOnStart() {
    // The flag is read when the call is built and cleared right after loadDays, so the next start
    // passes false unless something sets the flag again.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { filterViewModel.loadDays(filterViewModel.filterChanged).also { filterViewModel.setFilterChanged(false) } }
}

suspend fun TodayViewPager.collectFilter() {
    filterViewModel.filterFlow.collectLatest { filterViewModel.loadDays(true) }
}

suspend fun TodayViewPager.collectFilterOnStart() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectFilter()
    }
}
