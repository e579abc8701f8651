/*
 * Submits a query through the keyboard's search action, clears the field and checks that the
 * suggestions list offers the submitted query. Clicking that suggestion navigates to a new Search
 * whose field holds the query and whose results show the matching program.
 */
package com.zalnotix.tvguide.bookmarks

import android.view.inputmethod.EditorInfo
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.StringListAdapter
import com.zalnotix.tvguide.bookmarks.main.Search
import obvirel.TVGuide.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchHistoryTest : SearchStart() {
    @Test
    fun aSubmittedQueryIsKeptAndItsSuggestionFillsTheQuery() {
        val (activity, search) = startOnSearchPage()
        search.type("Quiz")
        // Fires the field's IME search action, which is the submit this test relies on to record
        // the query.
        search.searchView().editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Nothing typed: the latest submitted queries are offered.
        search.searchView().editText.setText("")
        val list = search.results().requireView().findViewById<RecyclerView>(R.id.suggestions_recyclerview)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf<Any>("Quiz"), (list.adapter as StringListAdapter).currentList)
        // Layout binds the suggestion rows so that position 0 has a view holder to click.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The identity check against search makes the wait hold out for the newly navigated
        // Search, not the one already on screen.
        idleUntil { (host.childFragmentManager.primaryNavigationFragment as? Search)?.let { it !== search && it.view != null } == true }
        val again = host.childFragmentManager.primaryNavigationFragment as Search
        assertEquals("Quiz", again.searchView().text.toString())
        idleUntil { again.results().names().isNotEmpty() }
        // Quiz Hour is the only program the query matches.
        assertEquals(setOf("Quiz Hour"), again.results().names())
    }
}
