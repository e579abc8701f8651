/*
 * Shows the tags that match a list of tag UUIDs passed in the fragment arguments. onViewCreated
 * builds a linear RecyclerView backed by a SwitchingAdapter, whose two callbacks are
 * TagFragmentCallback roles 0 and 1. It then observes the view model's matchedTags through role 2
 * and finally pushes the UUIDs into tagsInput. The adapter is assigned before the observer is
 * registered because role 2 reads fragment.adapter.
 */
package app.tags

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.details.DispatchClickListener
import app.details.ObserverWrapper
import app.permission.BaseViewModelFragment
import app.ui.adapters.SwitchingAdapter
import com.google.android.material.button.MaterialButton
import obvirel.TVGuide.R

class MatchedTagsFragment : BaseViewModelFragment(R.layout.fragment_tags_show_matched) {
    private val baseViewModel: TagsViewModel by viewModels()
    lateinit var adapter: SwitchingAdapter

    override fun onViewCreated(view: View, savedInstanceState : Bundle?) : Unit {
        super.onViewCreated(view, savedInstanceState)

        val arguments = arguments
        // Missing arguments or a missing key fall back to an empty list, so the view model still
        // receives an input.
        val tagsUUIDs = arguments?.getStringArrayList("tagsUUIDs") ?: emptyList()

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
        adapter = SwitchingAdapter(TagFragmentCallback(this, 0), TagFragmentCallback(this, 1))
        recyclerView.adapter = adapter

        val createTagBtn = view.findViewById<MaterialButton>(R.id.create_tag)
        createTagBtn.setOnClickListener(DispatchClickListener(15, this))

        baseViewModel.matchedTags.observe(viewLifecycleOwner, ObserverWrapper(TagFragmentCallback(this, 2), 7))
        baseViewModel.tagsInput.value = tagsUUIDs
    }

}
