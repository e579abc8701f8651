/*
 * Collects the view model's search state, with destination choosing the layer: 0 feeds the state
 * into a SearchFlowCollector bound to the adapter, and any other value wraps a destination-0
 * instance in repeatOnLifecycle on the view lifecycle, so collection runs only while STARTED and
 * restarts after each stop.
 */
package channels.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ConcatAdapter
import com.zalnotix.tvguide.bookmarks.main.channels.ChannelsSearchEdit
import app.details.SearchFlowCollector
import kotlinx.coroutines.CoroutineScope

class ChannelSearchCoroutine(
    private val searchEdit: ChannelsSearchEdit,
    private val adapter: ConcatAdapter,
    private val destination: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        when (destination) {
            // Collects the view model's state until cancelled; never returns normally
            0 -> searchEdit.mainViewModel.state.collect(SearchFlowCollector(searchEdit, 6, adapter))
            else -> searchEdit.viewLifecycleOwner.repeatOnLifecycle(
                Lifecycle.State.STARTED,
                ChannelSearchCoroutine(searchEdit, adapter, 0)
            )
        }
    }
}
