package com.zalnotix.tvguide.bookmarks

import android.os.Bundle
import android.view.View
import android.widget.TextView
import adapters.TagsAdapter
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.channels.MainViewModel
import obvirel.TVGuide.R
import app.programs.TagsViewModel

class TagsList : Fragment(R.layout.recycler_view_with_empty) {
    private val tagsListViewModel by viewModels<TagsViewModel>()
    /**
     * Activity-scoped, so tag switches and deletions made here are seen by other screens of the
     * same activity.
     */
    private val tagsViewModel by activityViewModels<MainViewModel>()

    private var tagsAdapter: TagsAdapter? = null

    private lateinit var emptyTextView: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        tagsAdapter = TagsAdapter(::tagListOnClick, ::deleteTagOnClick)
        recyclerView.adapter = tagsAdapter

        emptyTextView = view.findViewById(R.id.empty_textview)
        emptyTextView.setText(R.string.tags_not_found)

        // Observing with the view lifecycle stops updates once the view is gone, so emptyTextView
        // is never touched after that.
        tagsListViewModel.tags.observe(viewLifecycleOwner, ::tagsObserver)
    }

    /**
     * A HashSet has no order, so the order of tags in the list is not stable.
     */
    private fun tagsObserver(tags: HashSet<String>) {
        tagsAdapter?.submitList(tags.toMutableList())
        emptyTextView.isVisible = tags.isEmpty()
    }

    private fun tagListOnClick(tag: String) {
        // If the tag has no channels, the current tag is left unchanged, but the guide is still
        // opened.
        val channelsList = tagsViewModel.getTagChannels(tag)
        channelsList?.let { tagsViewModel.switchTag(it) }
        findNavController().navigate(R.id.action_Tags_to_navigation_guide)
    }

    private fun deleteTagOnClick(tag: String) {
        tagsViewModel.deleteTag(tag)
    }
}
