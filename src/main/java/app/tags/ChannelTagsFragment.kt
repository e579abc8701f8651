/*
 * Shows the tag list in a recycler view and lets a tap toggle a tag. Both view models are
 * activity-scoped, so tag state is shared with other screens of the same activity. Tags arrive
 * through tagsLiveData and go to the adapter, and an empty-state text shows whenever the adapter
 * holds no rows.
 */
package app.tags

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.channels.MainViewModel
import app.details.FunctionObserver
import app.ui.adapters.SwitchingAdapter
import obvirel.TVGuide.R

class ChannelTagsFragment : Fragment(R.layout.recycler_view_with_empty) {
    private val tagsViewModel by activityViewModels<TagsViewModel>()
    private val channelsViewModel by activityViewModels<MainViewModel>()
    private lateinit var adapter: SwitchingAdapter
    private lateinit var emptyView: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter is created before the observer below, so updateView always has it; clicks on
        // rows go to onTagClicked.
        adapter = SwitchingAdapter(::onTagClicked, channelsViewModel.userPrefs)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@ChannelTagsFragment.adapter
        }

        emptyView = view.findViewById<TextView>(R.id.empty_textview).apply {
            setText(R.string.tags_channels_not_found)
        }

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, when the
        // lateinit views would be stale.
        tagsViewModel.tagsLiveData.observe(viewLifecycleOwner, FunctionObserver(::updateView))
    }

    private fun updateView(tags: List<AppTag>) {
        adapter.submitList(tags)
        updateEmptyViewVisibility()
    }

    private fun updateEmptyViewVisibility() {
        emptyView.isVisible = adapter.itemCount == 0
    }

    private fun onTagClicked(tag: AppTag) {
        tagsViewModel.toggleTag(tag)
        updateEmptyViewVisibility()
    }
}
