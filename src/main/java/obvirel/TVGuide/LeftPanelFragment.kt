/*
 * Shows a channel list in a side panel, backed by a ViewModel shared with the host activity, and
 * passes user actions on the list to that activity. onCreateView inflates the layout, keeps the
 * RecyclerView and connects the optional search box to the ViewModel's query. onActivityCreated
 * then builds the adapter, picks a grid or linear layout and starts observing two LiveData
 * streams. Full channel lists reset the selection from the activity's saved index, while updates
 * replace the adapter's list in place. The host activity must implement ChannelActionListener and
 * LeftPanelWidthHolder, because it is cast to both without a check.
 */
package obvirel.TVGuide

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cb.ChannelViewModel
import obvirel.TVGuide.m.Channel
import ta.ChannelActionListener
import ta.ChannelAddSettingsDialog
import ta.ChannelProgramPreviewDialog
import ta.ChannelSwipeHelper
import ta.ChannelsAdapter
import ta.LeftPanelWidthHolder
import ya.AppUtils
import ya.InputMethodUtils

class LeftPanelFragment : Fragment() {

    /**
     * Scoped to the activity's ViewModelStore, so this fragment shares one instance with the
     * activity rather than owning its own.
     */
    private val viewModel: ChannelViewModel by createViewModelLazy(
        ChannelViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory },
    )

    /**
     * Set in onActivityCreated before the observers are registered, so both observer callbacks can
     * use it.
     */
    private lateinit var channelsAdapter: ChannelsAdapter
    /**
     * Assigned in onCreateView, which runs before onActivityCreated configures it.
     */
    private lateinit var recyclerView: RecyclerView

    private fun onChannelsChanged(channelList: List<Channel>) {
        channelsAdapter.setChannels(channelList)
        val savedIndex = (activity as ChannelActionListener).savedChannelIndex
        // Falls back to the first row when the saved index is past the end, e.g. saved index 12
        // with 10 channels selects index 0.
        val selectedIndex = if (savedIndex < channelList.size) savedIndex else 0
        channelsAdapter.setSelectedIndex(selectedIndex)
        channelsAdapter.notifyDataSetChanged()
    }

    private fun onChannelUpdated(channels: Pair<List<Channel>, Int?>) {
        // Measured before the clear below, because afterwards the adapter's list size would read
        // 0.
        val didListSizeChange = channelsAdapter.channels.size != channels.first.size
        channelsAdapter.channels.clear()
        channelsAdapter.channels.addAll(channels.first)
        // An index in the pair goes to the adapter as a pending selection; without one, the whole
        // list is redrawn.
        channels.second?.let { update ->
            channelsAdapter.setPendingSelection(update)
        } ?: run {
            channelsAdapter.notifyDataSetChanged()
        }
        // Scrolls only when the channel count changed, so an update that keeps the count leaves
        // the scroll position alone.
        if (didListSizeChange) {
            recyclerView.scrollToPosition(channelsAdapter.scrollPosition)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        channelsAdapter = ChannelsAdapter(activity as Context).apply {
            setOnSelectChannel { position ->
                (activity as ChannelActionListener).channelSelected(position)

                setSelectedIndex(position)
                refresh()
            }
            setOnClickChannel {
                (activity as ChannelActionListener).channelClicked(it)
            }
            setOnOpenChannel {
                val listener = activity as ChannelActionListener
                val channel = channels[it]
                // -1 marks a channel without a number
                if (channel.number != -1) {
                    listener.openChannel(channel.position)
                }
            }
            setOnTuneChannel {
                (activity as? TVRemoteActivity)?.sendChannelNumber(channels[it].number)
            }
            setOnAddChannel { channel ->
                if (requireActivity().supportFragmentManager.findFragmentByTag("ChannelAddSettingsDialog") == null) {
                    ChannelAddSettingsDialog.newInstance(channel)
                        .show(requireActivity().supportFragmentManager, "ChannelAddSettingsDialog")
                    viewModel.addChannel(channel)
                }
            }
            setOnPreviewChannel { channel ->
                (activity)?.let { act ->
                    val channelExt = ChannelExt(channel.channelId, channel.baseName, channel.name, channel.number).apply {
                        setSelectable(false)
                        setOffset(0)
                    }
                    ChannelProgramPreviewDialog.newInstance(channelExt).show(act.supportFragmentManager, "ChannelProgramPreviewDialog")
                }
            }
        }
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = channelsAdapter
        val layoutManager = if (channelsAdapter.isGridMode) {
            val margin = channelsAdapter.columnWidth
            // Each cell is at least 48dp wide in pixels, even when the adapter's column width is
            // smaller.
            val sizeItem = maxOf(margin, AppUtils.dpToPx(requireActivity(), 48))
            // Integer division by the cell width plus a third, e.g. a 720 px panel with 120 px
            // cells gives 720 / 160 = 4 columns.
            val spanCount = (activity as LeftPanelWidthHolder).getPanelWidth() / (sizeItem * 4 / 3)
            GridLayoutManager(activity, spanCount).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // view type 0 spans the whole row
                        val isHeader = recyclerView.adapter?.getItemViewType(position) == 0
                        // A header takes all spanCount columns, so it sits alone on its row.
                        return if (isHeader) spanCount else 1
                    }
                }
            }
        } else {
            LinearLayoutManager(activity)
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.isNestedScrollingEnabled = false
        ChannelSwipeHelper(recyclerView)

        // Bound to the view lifecycle, so updates stop when the view is destroyed and resume for a
        // new view.
        viewModel.channels.observe(viewLifecycleOwner) { onChannelsChanged(it) }
        viewModel.channelUpdates.observe(viewLifecycleOwner) { onChannelUpdated(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.left_panel_fragment, container, false)

        recyclerView = view.findViewById(R.id.recyclerView)

        val searchView = view.findViewById<SearchView>(R.id.search_view)
        // With the preference off the box is hidden and no listener is attached, so the query is
        // never set from here.
        if (!AppUtils.isPreferenceEnabled(requireActivity(), R.string.preference_drawer_searchview_key, R.bool.preference_drawer_searchview_key_default_value)) {
            searchView.visibility = View.GONE
        } else {
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    // Every keystroke updates the query; submitting sets it again and also hides
                    // the keyboard.
                    viewModel.setQuery(newText)
                    return true
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    viewModel.setQuery(query)
                    InputMethodUtils.hideKeyboard(activity as AppCompatActivity, searchView.windowToken)
                    return true
                }
            })
        }

        return view
    }
}
