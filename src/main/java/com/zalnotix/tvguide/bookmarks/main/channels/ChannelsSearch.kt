package com.zalnotix.tvguide.bookmarks.main.channels

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.channels.MainViewModel
import app.details.ChannelListAdapter
import app.drag.ItemDragHelper
import app.ui.adapters.ChannelAdapter
import app.ui.adapters.StringListAdapter
import channels.ui.ChannelLambdas
import channels.ui.ChannelsSearchCallback
import com.zalnotix.tvguide.MainActivity
import channels.ui.ChannelsSearchCollector
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

/**
 * The channel search of the channels page (shown in its search view): the user's channels and the
 * catalog channels that match the query, or query suggestions when nothing matches. The results
 * arrive through ChannelsSearchCollector (SuspendAction kind 5).
 */
class ChannelsSearch : Fragment(R.layout.recycler_view_with_empty) {

    val mainViewModel: MainViewModel by activityViewModels()

    lateinit var channelsAdapter: ChannelAdapter
    lateinit var allAdapter: ChannelListAdapter
    lateinit var suggsAdapter: StringListAdapter
    lateinit var emptyTextView: TextView

    /** The query the shown results are for ("" before the first search). */
    var searchQuery: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyTextView = view.findViewById(R.id.empty_textview)
        // A found channel of the user opens (a tap or a long press); a catalog row adds the channel
        // (3) or previews it (4); a suggestion fills the query (0) or sets the filter (1).
        channelsAdapter = ChannelAdapter(
            mainViewModel.userPrefs,
            { key -> (activity as? MainActivity)?.openChannel(key as String) },
            ItemDragHelper(3, this),
        )
        allAdapter = ChannelListAdapter(mainViewModel.userPrefs, ChannelsSearchCallback(this, 3), ChannelLambdas(1), ChannelsSearchCallback(this, 4))
        suggsAdapter = StringListAdapter(ChannelsSearchCallback(this, 0), ChannelsSearchCallback(this, 1))
        val concatAdapter = ConcatAdapter(channelsAdapter, allAdapter, suggsAdapter)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = concatAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        viewLifecycleOwner.lifecycleScope.launch {
            ChannelsSearchCollector(this@ChannelsSearch, concatAdapter, 1).collect()
        }
    }
}
