/*
 * Shows the catalogue channels from StatusViewModel.channelsData as a checkable list and sends
 * each tap to statusViewModel.toggleChannel. A row's check mark changes only when channelsData
 * emits again, because the row itself is never edited. Both view models are activity-scoped, so
 * this screen shares the selection state of the new-set screen. openChannelsMultiSelect adds the
 * fragment over that screen at most once.
 */
package app.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.channellist.MultiSelectViewHolder
import app.channels.MainViewModel
import app.imagecache.ImageCache
import app.program.Channel
import app.util.CoroutineRunner
import app.util.navigateUp
import obvirel.TVGuide.R

/**
 * The new-set screen's channel choice, opened over it by its "select channels" button: the
 * catalogue channels of StatusViewModel.channelsData with a check box each; a tap flips the
 * channel's selection. Back (toolbar or system) returns to the new-set screen.
 */
class ChannelsMultiSelectFragment : Fragment(R.layout.fragment_channels_multi_select) {

    private val statusViewModel: StatusViewModel by activityViewModels()
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered with this fragment as its lifecycle owner, so it takes system
        // back only while the fragment is active and hands it to navigateUp.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateUp(this@ChannelsMultiSelectFragment)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A clickable root consumes touches so they do not fall through to the new-set screen
        // underneath in the same container.
        view.isClickable = true
        CoroutineRunner.attach(this, view)
        val adapter = ChannelsAdapter(mainViewModel.userPrefs) { statusViewModel.toggleChannel(it) }
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = adapter
        }
        // Each emission replaces the whole list, and the observer stops when the view is
        // destroyed.
        statusViewModel.channelsData.observe(viewLifecycleOwner) { adapter.setItems(it) }
    }

    private class ChannelsAdapter(
        private val imageCache: ImageCache,
        private val onClick: (Channel) -> Unit,
    ) : RecyclerView.Adapter<MultiSelectViewHolder>() {
        private val items = ArrayList<Channel>()

        fun setItems(channels: List<Channel>) {
            items.clear()
            items.addAll(channels)
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MultiSelectViewHolder(parent)

        override fun onBindViewHolder(holder: MultiSelectViewHolder, position: Int) {
            val channel = items[position]
            holder.nameView.text = channel.name
            imageCache.loadChannelIcon(holder.icon, channel.id)
            // A channel's hidden flag is what this list shows as checked, and it is the same flag
            // SelectedChannelsObserver counts.
            holder.checkBox.isChecked = channel.hidden
            holder.itemView.setOnClickListener { onClick(channel) }
        }
    }
}

/**
 * Opens the channel choice over the new-set screen (its "select channels" button; the body
 * DispatchClickListener 12 holds for it). Only one is added.
 */
fun openChannelsMultiSelect(activity: FragmentActivity) {
    val fm = activity.supportFragmentManager
    // Nothing is added when the screen is already open or the state is saved, because committing
    // after onSaveInstanceState would throw.
    if (fm.findFragmentByTag("ChannelsMultiSelect") == null && !fm.isStateSaved) {
        fm.commit {
            setCustomAnimations(R.anim.slide_in, R.anim.slide_in, 0, 0)
            add(R.id.fullscreen_container, ChannelsMultiSelectFragment(), "ChannelsMultiSelect")
        }
    }
}
