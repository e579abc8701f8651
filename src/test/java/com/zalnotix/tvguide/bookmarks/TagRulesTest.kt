package com.zalnotix.tvguide.bookmarks

import app.commands.SaveTagCommand
import app.commands.ToggleTagCommand
import app.model.TagCD
import com.zalnotix.tvguide.bookmarks.main.SearchPage
import obvirel.TVGuide.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How a tag matches (channels.ui.QueryTransform 14): a person tag looks in the cast, a category narrows the title match; a switched-off tag matches nothing. */
@RunWith(RobolectricTestRunner::class)
class TagRulesTest : SearchStart() {
    @Test
    fun aPersonTagFindsTheCastAndACategoryNarrowsATitleTag() {
        val (_, search) = startOnSearchPage()
        val page = search.childFragmentManager.findFragmentById(R.id.search_page_container) as SearchPage
        // Type 1 (person): Anna Berg is in the cast of Night Train (9001) and Interview (9002).
        page.mainViewModel.commandSender.trySend(SaveTagCommand(TagCD("Anna Berg", 1, true, null, 0, null, null, "t1")))
        idleUntil { page.names().size == 2 }
        assertEquals(setOf("Night Train", "Interview"), page.names())
        // "the" in films ("m") only: The Long Road, not Weather and News.
        page.mainViewModel.commandSender.trySend(SaveTagCommand(TagCD("the", 0, true, "m", 0, null, null, "t2")))
        idleUntil { page.names().size == 3 }
        assertEquals(setOf("Night Train", "Interview", "The Long Road"), page.names())
        // Anna Berg switched off (the tag list's switch) selects nothing; switched on, again her programs.
        val anna = TagCD("Anna Berg", 1, true, null, 0, null, null, "t1")
        page.mainViewModel.commandSender.trySend(ToggleTagCommand(anna, false))
        idleUntil { page.names().size == 1 }
        assertEquals(setOf("The Long Road"), page.names())
        page.mainViewModel.commandSender.trySend(ToggleTagCommand(anna, true))
        idleUntil { page.names().size == 3 }
        assertEquals(3, page.names().size)
    }
}
