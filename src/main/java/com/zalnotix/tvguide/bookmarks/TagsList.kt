/*
 * Shows the tags from TagsViewModel in a SwitchingAdapter list with an empty-state text. Each
 * emission of the observed tag list replaces the adapter data and toggles that text. Item taps and
 * delete taps go to TagsListCallback with codes 0 and 1, and the callback receives this fragment
 * so it can read mainViewModel and adapter.
 */
package com.zalnotix.tvguide.bookmarks

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.ui.adapters.SwitchingAdapter as TagsAdapter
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
import app.programs.TagsListCallback
import app.model.TagCD

class TagsList : Fragment(R.layout.recycler_view_with_empty) {
    /**
     * Scoped to this fragment, so the tag list view model is dropped with it.
     */
    private val tagsListViewModel by viewModels<TagsViewModel>()
    /**
     * Scoped to the activity and shared under the name mainViewModel.
     */
    private val tagsViewModel by activityViewModels<MainViewModel>()

    private var tagsAdapter: TagsAdapter? = null

    lateinit var emptyTextView: TextView

    /** The names TagsListCallback reads: the activity's MainViewModel and the tag list adapter. */
    val mainViewModel get() = tagsViewModel
    /**
     * Reading this before onViewCreated has set tagsAdapter throws a NullPointerException.
     */
    val adapter get() = tagsAdapter!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        tagsAdapter = TagsAdapter(::tagListOnClick, ::deleteTagOnClick)
        recyclerView.adapter = tagsAdapter

        emptyTextView = view.findViewById(R.id.empty_textview)
        emptyTextView.setText(R.string.tags_not_found)

        // Observed with viewLifecycleOwner so the observer goes away with the view and no emission
        // touches a destroyed emptyTextView.
        tagsListViewModel.tags.observe(viewLifecycleOwner, ::tagsObserver)
    }

    /**
     * The tags come in the order the TagCD query gives them.
     */
    private fun tagsObserver(tags: List<TagCD>) {
        // With no adapter set the data is dropped, but the empty text below is still updated.
        tagsAdapter?.setData(tags)
        // An empty list shows the "tags not found" text while the RecyclerView itself stays
        // visible, so both sit in one layout.
        emptyTextView.isVisible = tags.isEmpty()
    }

    private fun tagListOnClick(tag: Any) {
        // A new callback is built on each tap, and 0 and 1 are the only codes this fragment
        // passes.
        TagsListCallback(this, 0).invoke(tag)
    }

    private fun deleteTagOnClick(tag: Any) {
        TagsListCallback(this, 1).invoke(tag)
    }
}
