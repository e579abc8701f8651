package com.zalnotix.tvguide.bookmarks

import android.os.Bundle
import android.view.View
import app.ui.adapters.DateHeaderAdapter
import app.ui.adapters.ProgramAdapterBase
import app.ui.adapters.StringListAdapter
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import colors.ColorUtils
import kotlinx.coroutines.launch
import app.program.Program
import obvirel.TVGuide.R
import programs.AbstractProgramsViewModel
import app.programs.BaseProgramsFragment
import app.programs.ProgramsUpdate
import app.programs.SearchViewModel

class SearchPrograms : BaseProgramsFragment(R.layout.fragment_search_programs) {
    private val viewModel by viewModels<SearchViewModel>()

    private lateinit var suggRecyclerView: RecyclerView
    private lateinit var suggestionsAdapter: StringListAdapter

    override fun getViewModel(): AbstractProgramsViewModel = viewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        suggRecyclerView = view.findViewById(R.id.suggestions_recyclerview)
        // One adapter serves both saved suggestions and top queries, so whichever flow emits last
        // decides what is shown.
        suggestionsAdapter = StringListAdapter(::suggestionOnClick, ::deleteSuggestion)
        suggRecyclerView.adapter = suggestionsAdapter
        suggRecyclerView.setHasFixedSize(true)
        suggRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        suggRecyclerView.setBackgroundColor(
            ColorUtils.getStringToColor(requireContext(), 6)
        )

        // Each flow gets its own coroutine because collect suspends until the flow ends, so a
        // second collect in the same launch would never start. Both stop when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch { collectSuggestions() }
        viewLifecycleOwner.lifecycleScope.launch { collectTopQueries() }
    }

    override fun onPrepareLoad() {
        loadPrograms((hashMapOf("isSmooth" to true)))
    }

    override fun createAdapter(): ProgramAdapterBase {
        return DateHeaderAdapter(
            requireContext(),
            longItemClickEvent = ::longProgramItemClick,
            itemClickEvent = { button, channel, program ->
                when (button) {
                    ProgramAdapter.ButtonClicked.BUTTON_BOOKMARK -> requestKinopoiskData(newsData = program)
                    ProgramAdapter.ButtonClicked.BUTTON_FOOD -> searchRecipe(program)
                }
            },
            { },
            16
        )
    }

    /**
     * Without a query, the base empty text is kept. Otherwise the query is put into the message
     * before the base class handles the rest.
     */
    override fun updateEmptyView(newData: ProgramsUpdate) {
        val query = viewModel.query ?: run {
            super.updateEmptyView(newData)
            return
        }

        emptyTextView.text = String.format(getString(R.string.empty_search_programs), query)

        super.updateEmptyView(newData)
    }

    override fun isPersonPrograms(): Boolean = true

    /**
     * Starts a new search for the chosen suggestion through the global search action.
     */
    private fun suggestionOnClick(query: String) {
        findNavController().navigate(
            R.id.action_searchPrograms_global,
            bundleOf(Constants.QUERY to query)
        )
    }

    private fun deleteSuggestion(query: String) {
        viewModel.deleteTopQuery(query)
    }

    private fun longProgramItemClick(any: Any) {
        // Throws ClassCastException if the adapter passes anything other than a Program.
        val prog: Program = any as Program
        // Programs with EPG data are found again by uid alone. Others are passed whole, since the
        // uid alone is not enough.
        if (prog.hasEpgData) findNavController().navigate(
            R.id.action_searchPrograms_to_detailsMainFragment,
            bundleOf(TV_PROGRAM_UID to prog.uid, TV_PROGRAM to true)
        )
        else findNavController().navigate(
            R.id.action_searchPrograms_to_detailsMainFragment_not_tvguide,
            bundleOf(OBJECT to prog, TV_PROGRAM to true, TV_PROGRAM_UID to prog.uid)
        )
    }

    private suspend fun collectSuggestions() = dispatchSuggestions.collect {
        when (it) {
            LOADING -> {
            }
            is SUCCESS -> {
                suggestionsAdapter.submitList(it.data as MutableList<String>)
                // Hides the suggestion list entirely when it has nothing to show.
                suggRecyclerView.visibility =
                    if (suggestionsAdapter.currentList.isEmpty()) View.GONE
                    else View.VISIBLE
            }
            is FAILED -> {
            }
        }
    }

    private suspend fun collectTopQueries() = dispatchTopQueries.collect {
        when (it) {
            LOADING -> {
            }
            is SUCCESS -> {
                suggestionsAdapter.submitList(it.data as MutableList<String>)
                suggRecyclerView.visibility =
                    if (suggestionsAdapter.currentList.isEmpty()) View.GONE
                    else View.VISIBLE
            }
            is FAILED -> {
            }
        }
    }
}
