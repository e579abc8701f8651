/*
 * Searches for quiz, clicks the first program row and checks that the details screen opened for
 * that program. The check reads the od child of the DetailsMain fragment, which must carry the
 * program's id as its progId argument.
 */
package com.zalnotix.tvguide.bookmarks

import androidx.recyclerview.widget.RecyclerView
import app.details.DetailsMainFragment
import obvirel.TVGuide.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchResultDetailsTest : SearchStart() {
    @Test
    fun aResultOpensItsDetails() {
        val (activity, search) = startOnSearchPage()
        search.type("quiz")
        val results = search.results()
        idleUntil { results.names().isNotEmpty() }
        val list = results.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Layout binds the rows so that the click below has a view holder.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Date headers share the list with programs, so the row is found by its type.
        val row = results.adapter.items.indexOfFirst { it is app.program.Program }
        val program = results.adapter.items[row] as app.program.Program
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val fragments = activity.supportFragmentManager
        // The inner od fragment gets its view after DetailsMain itself, so the test waits for it
        // before reading its arguments.
        idleUntil { (fragments.findFragmentByTag("DetailsMain") as? DetailsMainFragment)?.childFragmentManager?.findFragmentByTag("od")?.view != null }
        val details = (fragments.findFragmentByTag("DetailsMain") as DetailsMainFragment).childFragmentManager.findFragmentByTag("od")!!
        assertEquals(program.id, details.requireArguments().getString("progId"))
    }
}
