/*
 * Drives the program search screen: a Material SearchBar opens a SearchView whose text goes to
 * MainViewModel.setProgramQuery on every edit, while a filter badge on the toolbar tracks the
 * active filter count. A back-press callback is enabled only while the SearchView is fully shown,
 * so back first closes the search. isEnabled scrolls either the SearchPrograms result page in the
 * search container or the nested SearchPage, depending on whether the search is open.
 */
package com.zalnotix.tvguide.bookmarks.main

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.channels.MainViewModel
import app.channels.CallbackDispatcher
import app.ui.EditorActionHandler
import com.google.android.material.search.SearchBar
import com.google.android.material.search.SearchView
import com.zalnotix.tvguide.bookmarks.SearchPrograms
import com.zalnotix.tvguide.bookmarks.Constants
import com.google.android.material.badge.BadgeDrawable as FilterMenu
import kotlinx.coroutines.launch
import app.ui.attachBadge
import obvirel.TVGuide.R
import app.permission.Predicate

class Search :
    Fragment(R.layout.fragment_search),
    Predicate {

    private lateinit var searchView: SearchView
    private lateinit var searchContainer: FragmentContainerView
    private lateinit var filterMenu: FilterMenu

    private val viewModel: MainViewModel by activityViewModels()
    val mainViewModel get() = viewModel

    /**
     * Created disabled; the transition listener in onViewCreated switches it on and off, so back
     * presses fall through to other handlers while the search is closed.
     */
    private val backHandler by lazy {
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                searchView.hide()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the fragment as lifecycle owner, so the callback is dropped when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backHandler)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setOnMenuItemClickListener(CallbackDispatcher(21, this))
        // The badge is attached to the filter menu item and stays hidden until filterCount emits a
        // positive value.
        filterMenu = FilterMenu.create(requireContext()).also {
            R.id.filter.attachBadge(toolbar, it)
        }
        val searchBar = toolbar.findViewById<SearchBar>(R.id.search_bar)
        searchView = view.findViewById(R.id.search_view)
        searchView.setupWithSearchBar(searchBar)
        searchView.addTransitionListener { _, _, newState ->
            backHandler.isEnabled = newState == SearchView.TransitionState.SHOWN
        }
        searchView.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes an empty query, so clearing the field sends "" rather
                // than nothing.
                mainViewModel.setProgramQuery(s?.toString().orEmpty())
            }
        })
        searchView.editText.setOnEditorActionListener { v, action, event -> EditorActionHandler(4, this).onEditorAction(v, action, event)
            searchView.clearFocusAndHideKeyboard()
            // Consuming the editor action keeps the query in the history and closes the keyboard. The query was already sent by
            // the watcher.
            true
        }
        // A new search started from a saved query (SearchPrograms, action_searchPrograms_global).
        if (savedInstanceState == null) arguments?.getString(Constants.QUERY)?.let {
            // Skipped after recreation, so the query argument is applied once and does not reopen
            // the search each time.
            searchBar.setText(it)
            searchView.show()
        }

        searchContainer = view.findViewById(R.id.search_programs_page_container)

        // Collection runs in the view's lifecycle scope and is cancelled with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            mainViewModel.filterCount.collect { count ->
                filterMenu.isVisible = count > 0
            }
        }
    }

    override fun isEnabled(): Boolean {
        // Returns true on every path; with the search open only the result page is scrolled,
        // otherwise the first SearchPage child, if any.
        if (searchView.currentTransitionState == SearchView.TransitionState.SHOWN) {
            searchContainer.getFragment<SearchPrograms>().scrollToTop()
            return true
        } else {
            childFragmentManager.fragments.forEach { fragment ->
                if (fragment is SearchPage) {
                    fragment.scrollToTop()
                    return true
                }
            }
        }
        return true
    }
}
