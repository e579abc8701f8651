/*
 * Opens Night Train's details from a search and clicks the first cast row. It then checks that the
 * person screen, found under the tag op among the details' child fragments, carries Anna Berg as
 * its personName argument and lists her two programs. Finally its to-tags button must open the tag
 * editor prefilled with that name and with type position 1.
 */
package com.zalnotix.tvguide.bookmarks

import androidx.recyclerview.widget.RecyclerView
import app.details.DetailsMainFragment
import app.program.Program
import app.programs.SuggestionsSource
import app.tags.TagEditorFragment
import obvirel.TVGuide.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersonProgramsTest : SearchStart() {
    /**
     * Lays out the list so that view holders exist, then clicks the given row; the !! fails if
     * that row is not bound within the 1000 by 2000 box.
     */
    private fun RecyclerView.clickRow(position: Int) {
        measure(0, 0); layout(0, 0, 1000, 2000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun aPersonOnTheDetailsScreenListsThePersonsProgramsAndOffersATag() {
        val (activity, search) = startOnSearchPage()
        search.type("night train")
        val results = search.results()
        idleUntil { results.names().isNotEmpty() }
        results.requireView().findViewById<RecyclerView>(R.id.recycler_view).clickRow(results.adapter.items.indexOfFirst { it is Program })
        val fragments = activity.supportFragmentManager
        val actors = { (fragments.findFragmentByTag("DetailsMain") as? DetailsMainFragment)?.view?.findViewById<RecyclerView>(R.id.actors_recycler_view) }
        // The cast list fills only after the details load, so the row click waits for at least one
        // item.
        idleUntil { (actors()?.adapter?.itemCount ?: 0) > 0 }
        // The cast of Night Train (stand-in data): Anna Berg, Tom Reed; Anna Berg's row.
        actors()!!.clickRow(0)
        val main = fragments.findFragmentByTag("DetailsMain") as DetailsMainFragment
        // The test waits for a PersonPrograms child that already has names, because that list
        // arrives after the person screen itself.
        idleUntil { (main.childFragmentManager.findFragmentByTag("op") as? SuggestionsSource)?.childFragmentManager?.fragments?.any { it is PersonPrograms && it.names().isNotEmpty() } == true }
        val person = main.childFragmentManager.findFragmentByTag("op") as SuggestionsSource
        assertEquals("Anna Berg", person.requireArguments().getString("personName"))
        val programs = person.childFragmentManager.fragments.filterIsInstance<PersonPrograms>().single()
        assertEquals(setOf("Night Train", "Interview"), programs.names())
        // "To tags" opens the tag editor with a person tag for this name.
        person.toTagsButton.performClick()
        idleUntil { (fragments.findFragmentByTag("TagEditor") as? TagEditorFragment)?.view != null }
        val editor = fragments.findFragmentByTag("TagEditor") as TagEditorFragment
        assertEquals("Anna Berg", editor.name.text.toString())
        // The type spinner is checked by position, so reordering its entries changes what this
        // test expects.
        assertEquals(1, editor.spinnerType.selectedItemPosition)
    }
}
