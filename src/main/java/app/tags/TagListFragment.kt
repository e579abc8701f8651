/*
 * Shows a channel list in which each click toggles that channel's id in the activity-scoped
 * TagEditorViewModel. The argument all selects allTagsLiveData instead of tagsLiveData, and each
 * emitted list replaces the adapter's data.
 */
package app.tags

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.channels.MainViewModel
import app.program.Channel
import app.ui.adapters.SwitchingAdapter
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

class TagListFragment : Fragment(R.layout.recycler_view_with_empty) {

    lateinit var adapter: SwitchingAdapter

    private val tagEditorViewModel: TagEditorViewModel by activityViewModels()
    private val channelsViewModel: MainViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        adapter = SwitchingAdapter(
                { channel: Any ->
                    val viewModel = tagEditorViewModel
                    // viewModelScope runs on the main thread, where setting the LiveData value is
                    // allowed. A new list is stored each time: ids [a] and a click on b give [a,
                    // b], and a second click gives [a].
                    viewModel.viewModelScope.launch {
                        // toggle the channel in the chosen ids
                        val ids = viewModel.channelIdsData.value.orEmpty()
                        viewModel.channelIdsData.value =
                                if ((channel as Channel).id in ids) ids - channel.id
                                else ids + channel.id
                    }
                },
                channelsViewModel.userPrefs
        )

        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = this@TagListFragment.adapter
        }

        (if (arguments?.getBoolean("all") == true) tagEditorViewModel.allTagsLiveData else tagEditorViewModel.tagsLiveData).observe(viewLifecycleOwner) {
            // Observation is tied to the view lifecycle, so updates stop once the view is
            // destroyed.
            adapter.setData(it)
        }
    }
}
