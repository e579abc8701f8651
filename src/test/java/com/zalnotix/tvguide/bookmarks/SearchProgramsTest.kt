package com.zalnotix.tvguide.bookmarks

import app.program.ProgramDate
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchProgramsTest : SearchStart() {
    @Test
    fun aTypedQueryShowsTheMatchingProgramsAndNotTheOthers() {
        val (_, search) = startOnSearchPage()
        search.type("news")
        val results = search.results()
        idleUntil { results.names().isNotEmpty() }
        // Titles holding "news" on 9001/9002; not "Good Morning", whose description says news,
        // nor anything of 9003/9004, which the set does not hold.
        assertEquals(setOf("Evening News", "News", "Weather and News", "Late News", "News Overnight"), results.names())
        assertTrue(results.adapter.items.first() is ProgramDate)
        assertTrue(results.programs().none { it.stop.before(Date()) })
    }
}
