/*
 * Lists the current channels above all available ones in one RecyclerView. Both adapters are
 * filled from viewModel.channelLists, whose pair is routed by ChannelSelectionHandler case 2.
 * Cases 0 and 1 are given to the list of all channels, for adding and previewing.
 */
package channels.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.details.ChannelListAdapter
import app.drag.ItemDragHelper
import app.main.MenuClickListener
import app.permission.BaseViewModelFragment
import app.ui.adapters.ChannelAdapter
import obvirel.TVGuide.R

class NewChannelsFragment : BaseViewModelFragment(R.layout.fragment_new_channels) {

  lateinit var channelsAdapter: ChannelAdapter
  lateinit var allAdapter: ChannelListAdapter

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
    toolbar.setOnMenuItemClickListener(
      MenuClickListener(25, this),
    )

    val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
    channelsAdapter =
      ChannelAdapter(
        viewModel.userPrefs,
        ChannelLambdas(0),
        ItemDragHelper(3, this),
      )
    allAdapter =
      ChannelListAdapter(
        viewModel.userPrefs,
        ChannelSelectionHandler(this, 0),
        ChannelLambdas(1),
        ChannelSelectionHandler(this, 1),
      )
    // ConcatAdapter shows every channelsAdapter row before the first allAdapter row.
    recyclerView.adapter = ConcatAdapter(channelsAdapter, allAdapter)
    recyclerView.setHasFixedSize(true)
    recyclerView.layoutManager = LinearLayoutManager(requireActivity())
    // Registered after both lateinit adapters are set, since the handler writes to them; it is
    // tied to the view lifecycle, so it stops when the view is destroyed.
    viewModel.channelLists.observe(viewLifecycleOwner, Observer(ChannelSelectionHandler(this, 2)))
  }
}
