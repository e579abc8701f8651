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
import app.program.ChannelProgram
import app.ui.adapters.ChannelAdapter
import channels.ui.ChannelLambdas
import channels.ui.ChannelSearchAction
import channels.ui.ChannelSearchCoroutine
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

/**
 * The channel search of the channels editor (shown in its search view): the user's matching
 * channels (a tap selects one, a long press edits its number) and the matching catalog channels
 * (add, preview). The results arrive through ChannelSearchCoroutine (SuspendAction kind 6).
 */
class ChannelsSearchEdit : Fragment(R.layout.recycler_view_with_empty) {

    val mainViewModel: MainViewModel by activityViewModels()

    lateinit var myAdapter: ChannelAdapter
    lateinit var allAdapter: ChannelListAdapter
    lateinit var emptyTextView: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyTextView = view.findViewById(R.id.empty_textview)
        // The rows give a channel's uuid; the actions take its ChannelProgram.
        myAdapter = ChannelAdapter(
            mainViewModel.userPrefs,
            { key -> findChannel(key)?.let(ChannelSearchAction(this, 0)) },
            { _, key -> findChannel(key)?.let(ChannelSearchAction(this, 1)) },
        )
        allAdapter = ChannelListAdapter(mainViewModel.userPrefs, ChannelSearchAction(this, 2), ChannelLambdas(1), ChannelSearchAction(this, 4))
        val concatAdapter = ConcatAdapter(myAdapter, allAdapter)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = concatAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        viewLifecycleOwner.lifecycleScope.launch(block = ChannelSearchCoroutine(this, concatAdapter, 1))
    }

    private fun findChannel(key: Any?): ChannelProgram? =
        myAdapter.items.firstOrNull { (it as ChannelProgram).sourceId == key } as ChannelProgram?
}
