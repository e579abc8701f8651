/*
 * Type 1 runs type-0 collection inside repeatOnLifecycle(STARTED) on the view lifecycle. The inner
 * collection is cancelled below STARTED and restarted on return, and the outer call suspends until
 * the lifecycle is destroyed. Type 1 throws if the fragment has no view.
 */
package channels.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ConcatAdapter
import app.details.SearchFlowCollector
import com.zalnotix.tvguide.bookmarks.main.channels.ChannelsSearch

// Type 1 collects the search results while the view is started, type 0 does the collecting
class ChannelsSearchCollector(
    private val fragment: ChannelsSearch,
    private val adapter: ConcatAdapter,
    private val type: Int
) {
    suspend fun collect() {
        when (type) {
            0 -> fragment.mainViewModel.searchResultsState.collect(
                SearchFlowCollector(fragment, 5, adapter)
            )

            else -> fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                ChannelsSearchCollector(fragment, adapter, 0).collect()
            }
        }
    }
}
