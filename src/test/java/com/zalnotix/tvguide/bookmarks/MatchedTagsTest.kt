/*
 * Saves two active tags through the main view model's command channel and waits for both programs
 * on the search page. It then opens Night Train's details from a search, presses the tags button
 * and checks the matched-tags dialog, and finally flips the tag's switch and waits for the stored
 * tag to turn inactive. Each step waits with idleUntil for the fragment or list it needs next,
 * because commands, queries and fragment transactions finish asynchronously.
 */
package com.zalnotix.tvguide.bookmarks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.channellist.TagViewHolder
import app.commands.SaveTagCommand
import app.details.DetailsMainFragment
import app.model.TagCD
import app.program.Program
import app.tags.MatchedTagsFragment
import com.zalnotix.tvguide.bookmarks.main.SearchPage
import obvirel.TVGuide.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Tags that match a program, from its details screen; a matched tag's switch turns it off. */
@RunWith(RobolectricTestRunner::class)
class MatchedTagsTest : SearchStart() {
    /**
     * Robolectric does not lay out a RecyclerView by itself; measuring it and laying it out in a
     * 1000 by 2000 box binds the visible rows, so findViewHolderForAdapterPosition can return
     * them.
     */
    private fun RecyclerView.layoutRows() { measure(0, 0); layout(0, 0, 1000, 2000) }

    @Test
    fun theDetailsShowTheTagsThatMatchTheProgram() {
        val (activity, search) = startOnSearchPage()
        val page = search.childFragmentManager.findFragmentById(R.id.search_page_container) as SearchPage
        // trySend does not suspend, and the saved tag shows only through the page's list, which
        // the wait below polls.
        page.mainViewModel.commandSender.trySend(SaveTagCommand(TagCD("train", 0, true, null, 0, null, null, "t1")))
        page.mainViewModel.commandSender.trySend(SaveTagCommand(TagCD("quiz", 0, true, null, 0, null, null, "t2")))
        // Seeing both programs before the search proves that both tags are stored and active.
        idleUntil { page.names() == setOf("Night Train", "Quiz Hour") }
        search.type("night train")
        val results = search.results()
        idleUntil { results.names().isNotEmpty() }
        // indexOfFirst skips the date headers in the list; if no Program is found, -1 makes the
        // holder lookup null and the !! fails.
        results.requireView().findViewById<RecyclerView>(R.id.recycler_view).apply { layoutRows() }
            .findViewHolderForAdapterPosition(results.adapter.items.indexOfFirst { it is Program })!!.itemView.performClick()
        val fragments = activity.supportFragmentManager
        val tagsButton = { (fragments.findFragmentByTag("DetailsMain") as? DetailsMainFragment)?.view?.findViewById<View>(R.id.prog_tags) }
        // The test waits for a click listener, not just for the view, so the button is not pressed
        // before it is wired.
        idleUntil { tagsButton()?.hasOnClickListeners() == true }
        tagsButton()!!.performClick()
        idleUntil { (fragments.findFragmentByTag("ShowMatchedTagsDialog") as? MatchedTagsFragment)?.let { it.view != null && it.adapter.items.isNotEmpty() } == true }
        val matched = fragments.findFragmentByTag("ShowMatchedTagsDialog") as MatchedTagsFragment
        // Only train matches Night Train; quiz is active but must not appear here.
        assertEquals(listOf("train"), matched.adapter.items.map { (it as TagCD).name })

        // Its switch turns the tag off; the list follows the stored tag (TagCD rows).
        val list = matched.requireView().findViewById<RecyclerView>(R.id.recycler_view).apply { layoutRows() }
        (list.findViewHolderForAdapterPosition(0) as TagViewHolder).activateSwitch.performClick()
        // single() also checks that switching the tag off leaves it in the dialog's list instead
        // of removing it.
        idleUntil { (matched.adapter.items.single() as TagCD).isActive == false }
        assertEquals(false, (matched.adapter.items.single() as TagCD).isActive)
    }
}
