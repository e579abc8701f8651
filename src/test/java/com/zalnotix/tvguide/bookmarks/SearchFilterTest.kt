/*
 * Saves a title tag for night on all channels and checks the search page's three matches. It then
 * opens the toolbar filter, taps the grid cell tagged with category m and saves. The page is
 * expected to narrow to Night Train alone.
 */
package com.zalnotix.tvguide.bookmarks

import androidx.appcompat.widget.Toolbar
import app.commands.SaveTagCommand
import app.filter.SearchFilterFragment
import app.model.TagCD
import com.zalnotix.tvguide.bookmarks.main.SearchPage
import obvirel.TVGuide.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchFilterTest : SearchStart() {
    @Test
    fun aSearchFilterNarrowsTheResults() {
        val (activity, search) = startOnSearchPage()
        val page = search.childFragmentManager.findFragmentById(R.id.search_page_container) as SearchPage
        // A tag for "night" on every channel, as the tag editor saves it: the page lists its programs.
        page.mainViewModel.commandSender.trySend(SaveTagCommand(TagCD("night", 0, true, null, 0, null, null, "t1")))
        // The wait uses only the count; the exact check below then fails with a readable diff
        // instead of a timeout.
        idleUntil { page.names().size == 3 }
        assertEquals(setOf("Night Train", "Night Music", "News Overnight"), page.names())
        // Toolbar filter: films ("m") only, saved.
        search.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.filter, 0)
        val fragments = activity.supportFragmentManager
        idleUntil { (fragments.findFragmentByTag("FiltersSearchFragment") as? SearchFilterFragment)?.view != null }
        // Grid cells are found by their category_name view tag rather than by position, so the
        // grid's order does not matter; first() throws if no cell carries m.
        val filter = fragments.findFragmentByTag("FiltersSearchFragment") as SearchFilterFragment
        (0 until filter.grid.childCount).map { filter.grid.getChildAt(it) }.first { it.getTag(R.id.category_name) == "m" }.performClick()
        filter.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0)
        idleUntil { page.names() == setOf("Night Train") }
        assertEquals(setOf("Night Train"), page.names())
    }
}
