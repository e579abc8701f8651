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
import app.util.MiscUtils
import kotlinx.coroutines.launch
import app.program.Program
import obvirel.TVGuide.R
import programs.AbstractProgramsViewModel
import app.programs.BaseProgramsFragment
import app.programs.ProgramsUpdate
import app.programs.SearchViewModel
import app.channels.MainViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart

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
        suggestionsAdapter = StringListAdapter({ suggestionOnClick(it as String) }, { deleteSuggestion(it as String) })
        suggRecyclerView.adapter = suggestionsAdapter
        suggRecyclerView.setHasFixedSize(true)
        suggRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        suggRecyclerView.setBackgroundColor(
            MiscUtils.createSurfaceOverlay(requireContext(), 6)
        )

        // Each flow gets its own coroutine because collect suspends until the flow ends, so a
        // second collect in the same launch would never start. Both stop when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch { collectSuggestions() }
        viewLifecycleOwner.lifecycleScope.launch { collectTopQueries() }
        // The query typed in the search view is searched in the channels of the current set.
        mainViewModel.programQuery.observe(viewLifecycleOwner) { viewModel.query = it?.ifBlank { null }; onPrepareLoad() }
        mainViewModel.channelLiveData.observe(viewLifecycleOwner) { viewModel.channels = it; onPrepareLoad() }
    }

    override fun onPrepareLoad() {
        loadPrograms((hashMapOf("isSmooth" to true, "isOld" to false)))
    }

    override fun createAdapter(): ProgramAdapterBase {
        return DateHeaderAdapter(
            requireContext(),
            eventListener = { longProgramItemClick(it!!) },
            eventListener2 = { program ->
                requestKinopoiskData(newsData = program)
            },
            { },
            true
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
        // Opens the details screen over the page (fullscreen_container), as the other lists do.
        showDetails(prog)
    }

    private suspend fun collectSuggestions() = dispatchSuggestions.collect {
        when (it) {
            LOADING -> {
            }
            is SUCCESS -> {
                suggestionsAdapter.submitList(it.data as List<Any>)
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
                suggestionsAdapter.submitList(it.data as List<Any>)
                suggRecyclerView.visibility =
                    if (suggestionsAdapter.currentList.isEmpty()) View.GONE
                    else View.VISIBLE
            }
            is FAILED -> {
            }
        }
    }
}

/** Argument keys of the search page. */
object Constants {
    /** The query a new search starts with (action_searchPrograms_global). */
    const val QUERY = "query"
}

/** The state of one suggestion list of the search page. */
sealed class SuggestionsState
object LOADING : SuggestionsState()
class SUCCESS(val data: List<String>) : SuggestionsState()
class FAILED(val error: Throwable) : SuggestionsState()

/**
 * The saved program queries (table suggestion, key "program", newest first) with the typed query
 * (MainViewModel.programSuggestions = Pair(query, rows)); [pick] gives the list to show, or null
 * when this list has nothing to say for that query (the other list speaks then).
 */
@Suppress("UNCHECKED_CAST")
private fun MainViewModel.savedQueries(pick: (String, List<String>) -> List<String>?): Flow<SuggestionsState> =
    programSuggestions.filterNotNull().mapNotNull { value ->
        val (query, rows) = value as Pair<String?, List<String>>
        pick(query.orEmpty().trim(), rows)?.let { SUCCESS(it) }
    }.onStart<SuggestionsState> { emit(LOADING) }.catch { emit(FAILED(it)) }

/** While a query is typed: the saved queries that contain it (the query itself left out). */
val SearchPrograms.dispatchSuggestions: Flow<SuggestionsState>
    get() = mainViewModel.savedQueries { query, rows ->
        if (query.isEmpty()) null else rows.filter { it.contains(query, ignoreCase = true) && !it.equals(query, ignoreCase = true) }
    }

/** While nothing is typed: the latest saved queries. */
val SearchPrograms.dispatchTopQueries: Flow<SuggestionsState>
    get() = mainViewModel.savedQueries { query, rows -> if (query.isEmpty()) rows.take(TOP_QUERIES) else null }

private const val TOP_QUERIES = 10
