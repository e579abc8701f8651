/*
 * Shows channel search results in a list and wires each row's add, delete and listing actions to
 * the activity-scoped MainViewModel. Adding either goes straight to the view model or opens a
 * numbering dialog. Listing records an event and opens a preview dialog. Suggestion state is
 * collected while the view is started.
 */
package channels.ui

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.channels.MainViewModel
import app.details.ChannelListAdapter
import app.program.ChannelKey
import app.ui.AddChannelDialog
import app.ui.InsertPosition
import app.tvguide.flow.TaskHelper
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

class ChannelsFragment : Fragment(R.layout.recycler_view_with_empty) {

    val viewModel by activityViewModels<MainViewModel>()
    /**
     * Assigned in onViewCreated; reading it before then throws.
     */
    lateinit var channelsAdapter: ChannelListAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        channelsAdapter = ChannelListAdapter(
            imageCache = viewModel.userPrefs,
            onClickAdd = { channel ->
                if (viewModel.isRefreshing) {
                    // While refreshing, the channel is appended at the end directly, without
                    // asking the user for a number.
                    viewModel.addChannel(channel.id, channel.name, null, null, InsertPosition.TO_END, null)
                } else {
                    // Suggests the number after the last search result's channelNumber. With no
                    // results it suggests 1, the value is capped at 9999, and a last number of 41
                    // gives 42.
                    val channelNumber = viewModel.searchResults.value?.lastOrNull()?.channelNumber ?: 0
                    // The tag check stops repeated taps from stacking a second add dialog; the
                    // preview dialog below uses the same guard.
                    if (childFragmentManager.findFragmentByTag("ChannelAdd") == null) {
                        AddChannelDialog().apply {
                            arguments = bundleOf(
                                "channelId" to channel.id,
                                "channelBaseName" to channel.name,
                                "number" to (channelNumber + 1).coerceAtMost(9999)
                            )
                        }.show(childFragmentManager, "ChannelAdd")
                    }
                }
            },
            onClickDelete = { channelId ->
                viewModel.deleteChannel(channelId)
            },
            onClickListing = { channel ->
                viewModel.recordEvent(ChannelKey(channel.id, 0))

                if (childFragmentManager.findFragmentByTag("ChannelProgramPreview") == null) {
                    ChannelPreviewDialog().apply {
                        arguments = bundleOf(
                            "channelId" to channel.id,
                            "channelText" to channel.name
                        )
                    }.show(childFragmentManager, "ChannelProgramPreview")
                }
            }
        )
        view.findViewById<RecyclerView>(R.id.recycler_view).run {
            adapter = channelsAdapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireActivity())
        }

        // Collection is tied to the view lifecycle: it stops below STARTED and ends when the view
        // is destroyed. Each value goes to TaskHelper with code 5.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.suggestionsState.collect(
                    TaskHelper(5, this@ChannelsFragment)
                )
            }
        }
    }
}
