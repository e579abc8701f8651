package app.details

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.program.Channel
import app.program.ChannelProgram
import app.ui.ChannelListState
import app.ui.adapters.ChannelDiffCallback
import channels.ui.SearchChannelsContainer
import com.zalnotix.tvguide.bookmarks.main.channels.ChannelsSearch
import com.zalnotix.tvguide.bookmarks.main.channels.ChannelsSearchEdit
import kotlinx.coroutines.flow.FlowCollector
import obvirel.TVGuide.R

/**
 * The collectors of the channel search state: the bodies of SuspendAction states 5 (receiver a
 * ChannelsSearch) and 6 (a ChannelsSearchEdit); SuspendAction itself stays out of the build with
 * its library branches. The payload is the screen's whole adapter: the "nothing found" text shows
 * when it is empty for a query. The state is MainViewModel's ChannelListState (or the project's
 * SearchChannelsContainer, the same fields).
 */
class SearchFlowCollector(val receiver: Any, val state: Int, val payload: Any?) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val query: String?
        val myChannels: List<ChannelProgram>
        val allChannels: List<Channel>
        val suggestions: List<Any>
        if (value is SearchChannelsContainer) {
            query = value.query; myChannels = value.myChannels; allChannels = value.allChannels; suggestions = value.suggestions
        } else {
            value as ChannelListState
            query = value.query; myChannels = value.myChannels; allChannels = value.channels; suggestions = value.suggestions
        }
        val extra = payload as RecyclerView.Adapter<*>
        if (state == 5) {
            val search = receiver as ChannelsSearch
            search.channelsAdapter.updateItems(myChannels)
            search.allAdapter.updateItems(allChannels)
            // Suggestions are offered only when neither channel list has a match.
            search.suggsAdapter.submitList(if (myChannels.isEmpty() && allChannels.isEmpty()) suggestions else emptyList())
            search.emptyTextView.visibility = if (extra.itemCount == 0 && query != null) View.VISIBLE else View.GONE
            search.emptyTextView.text = search.getString(R.string.channels_not_found_format, query)
            search.searchQuery = query ?: ""
        } else {
            val edit = receiver as ChannelsSearchEdit
            val items = edit.myAdapter.items
            // The diff runs while the adapter still holds the old items.
            if (items.isNotEmpty() && myChannels.isNotEmpty()) {
                val result = DiffUtil.calculateDiff(ChannelDiffCallback(items, myChannels, 1))
                items.clear()
                items.addAll(myChannels)
                result.dispatchUpdatesTo(edit.myAdapter)
            } else {
                items.clear()
                items.addAll(myChannels)
                edit.myAdapter.notifyDataSetChanged()
            }
            edit.allAdapter.updateItems(allChannels)
            edit.emptyTextView.visibility = if (extra.itemCount == 0 && query != null) View.VISIBLE else View.GONE
            edit.emptyTextView.text = edit.getString(R.string.channels_not_found_format, query)
        }
    }
}
