package com.zalnotix.tvguide.bookmarks.main.channels

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.doAfterTextChanged
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import app.channels.MainViewModel
import app.permission.AppUtils
import app.ui.openChannelSetAdd
import app.ui.adapters.ChannelAdapter
import app.ui.adapters.SwitchingAdapter
import channels.ui.ChannelPopupHandler
import channels.ui.ChannelsLayoutUpdater
import channels.ui.ChannelsViewModel2
import channels.ui.ChannelsUpdateHandler
import com.google.android.material.search.SearchView
import com.zalnotix.tvguide.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

/**
 * The channels page: the user's channel sets above the channels of the current set, as a list or
 * a grid (ChannelsLayoutUpdater), with the "new channels" banner and a channel search.
 */
class Channels : Fragment(R.layout.fragment_channels) {

    val mainViewModel: MainViewModel by activityViewModels()
    val channelsViewModelDelegate = viewModels<ChannelsViewModel2>()

    lateinit var setsAdapter: SwitchingAdapter
    lateinit var channelsAdapter: ChannelAdapter
    lateinit var concatAdapter: ConcatAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var emptyView: View
    lateinit var newChannelsToolbar: View
    lateinit var searchView: SearchView

    /** The layout mode, preference "channels_page": "0" is the list, anything else the grid. */
    var searchQuery: String = "0"

    /** Preference "cnlhdnmr": channel names without their numbers. */
    var showHidden: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar menu and the search text do what CallbackDispatcher kind 23 and j_2 kind 5 do
        // for this page (those R8 bundles stay out of the build): a new set, the editor, the query.
        view.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.create_set -> openChannelSetAdd(requireActivity(), getString(R.string.channel_set_default_name))
                R.id.edit_channels -> (activity as? MainActivity)?.openChannelsEditor()
            }
            searchView.hide()
            true
        }
        searchView = view.findViewById(R.id.search_view)
        searchView.setupWithSearchBar(view.findViewById(R.id.search_bar))
        searchView.editText.doAfterTextChanged { mainViewModel.searchQuery.value = it.toString() }
        recyclerView = view.findViewById(R.id.recycler_view)
        emptyView = view.findViewById(R.id.empty_textview)
        newChannelsToolbar = view.findViewById(R.id.new_channels_toolbar)

        // A set row selects the set; a channel opens; a long press shows the row's menu.
        setsAdapter = SwitchingAdapter(ChannelsUpdateHandler(this, 2), ChannelPopupHandler(this, 0))
        channelsAdapter = ChannelAdapter(mainViewModel.userPrefs, ChannelsUpdateHandler(this, 3), ChannelPopupHandler(this, 1))
        concatAdapter = ConcatAdapter(setsAdapter, channelsAdapter)

        mainViewModel.channelSets.observe(viewLifecycleOwner, Observer(ChannelsUpdateHandler(this, 0)))
        mainViewModel.channels.observe(viewLifecycleOwner, Observer(ChannelsUpdateHandler(this, 1)))
        mainViewModel.newChannelsCount.observe(viewLifecycleOwner, Observer(ChannelsUpdateHandler(this, 4)))

        // The layout follows the stored mode, read once the view exists.
        viewLifecycleOwner.lifecycleScope.launch {
            val prefs = AppUtils.getDataStore(requireContext()).data.first()
            searchQuery = prefs[stringPreferencesKey("channels_page")] ?: "0"
            showHidden = prefs[booleanPreferencesKey("cnlhdnmr")] ?: false
            view.post(ChannelsLayoutUpdater(this@Channels, 1))
        }
    }

    /** Hides the channel search when it is open. */
    fun closeSearchIfExpanded() {
        if (searchView.isShowing) searchView.hide()
    }
}
