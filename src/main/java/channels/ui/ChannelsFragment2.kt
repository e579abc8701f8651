/*
 * Shows the user's channel sets followed by their channels in one draggable list. Two adapters sit
 * in a ConcatAdapter, and ChannelsFragmentCallback instances handle their taps and drag starts.
 * Two LiveData observations replace each adapter's items through callback types 5 and 6. When a
 * drag ends, the ItemTouchHelper callback calls saveOrder, which writes any changed positions back
 * to the user database. The view model comes from the activity's store, so this fragment shares it
 * with the activity.
 */
package channels.ui

import app.channels.ScheduleUpdateAction
import app.channels.MainViewModel
import app.details.ListObserver
import app.ui.adapters.ReorderableAdapter
import app.ui.adapters.ReorderableChannelAdapter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import obvirel.TVGuide.R
import androidx.lifecycle.viewModelScope
import androidx.room.util.performBlocking
import app.program.ChannelProgram
import app.program.ChannelRef
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChannelsFragment2 : Fragment(R.layout.recycler_view_with_empty) {

    lateinit var setsAdapter: ReorderableAdapter
    lateinit var channelsAdapter: ReorderableChannelAdapter
    lateinit var emptyTextView: TextView
    lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * The store, factory and extras all come from the activity, so every fragment built this way
     * gets the same MainViewModel instance. Being lazy, it is created on first read, and that read
     * throws if the fragment is not attached.
     */
    @Suppress("UNCHECKED_CAST")
    val viewModel: MainViewModel by ViewModelLazy(
        MainViewModel::class,
        FragmentDefaultsGetter(this, 0) as () -> ViewModelStore,
        FragmentDefaultsGetter(this, 2) as () -> ViewModelProvider.Factory,
        FragmentDefaultsGetter(this, 1) as () -> CreationExtras
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // It is built before the adapters because callback types 1 and 4 call startDrag on it.
        itemTouchHelper = ItemTouchHelper(ChannelsTouchCallback(::saveOrder))

        emptyTextView = view.findViewById(R.id.empty_textview)
        emptyTextView.setText(R.string.channel_not_added)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        setsAdapter = ReorderableAdapter(
            ChannelsFragmentCallback(this, 0),
            ChannelsFragmentCallback(this, 1)
        )
        channelsAdapter = ReorderableChannelAdapter(
            viewModel.userPrefs,
            ChannelsFragmentCallback(this, 2),
            ChannelsFragmentCallback(this, 3),
            ChannelsFragmentCallback(this, 4)
        )
        // Each inner adapter keeps its own zero-based positions, so all sets come first and
        // saveOrder can compare indexes within each list separately.
        recyclerView.adapter = ConcatAdapter(setsAdapter, channelsAdapter)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        itemTouchHelper.attachToRecyclerView(recyclerView)

        // Observing with the view lifecycle removes both observers when the view is destroyed, so
        // a recreated view does not get duplicate updates.
        viewModel.channelSets.observe(
            viewLifecycleOwner,
            ListObserver(ChannelsFragmentCallback(this, 5), 11)
        )

        viewModel.searchResults.observe(
            viewLifecycleOwner,
            ListObserver(ChannelsFragmentCallback(this, 6), 11)
        )
    }

    /**
     * The drag callback's onClear (the reorder save): each set and channel whose list index
     * differs from its stored order gets that index as its order (sets [B at 1, A at 0] give
     * (B, 0) and (A, 1)), in one write transaction of the user database off the main thread, so
     * the lists reload in the new order. Nothing is written when nothing moved.
     */
    fun saveOrder() {
        val setChanges = ArrayList<Pair<String, Int>>()
        setsAdapter.items.forEachIndexed { index, item ->
            val set = item as ChannelRef
            // Only moved items are collected. For example, a set stored with order 2 that now sits
            // at index 0 adds (key, 0), and a set still at its stored index adds nothing.
            if (index != set.sortOrder) setChanges.add(Pair(set.key, index))
        }
        val channelChanges = ArrayList<Pair<String, Int>>()
        channelsAdapter.items.forEachIndexed { index, item ->
            val channel = item as ChannelProgram
            if (index != channel.channelIndex) channelChanges.add(Pair(channel.sourceId, index))
        }
        if (setChanges.isEmpty() && channelChanges.isEmpty()) return
        val app = requireActivity().application as TVGuideApplication
        // The channel store is reached through the application object, so requireActivity must
        // succeed here; saveOrder therefore only works while the fragment is attached.
        val store = (app.reminderLazy.value as UserDataDatabase).channelStore()
        // The activity's view model scope, so the write ends even when the editor closes at once.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            performBlocking(store.database, false, true, ScheduleUpdateAction(store, setChanges, channelChanges, 1))
        }
    }
}
