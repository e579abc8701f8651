/*
 * Checks that a query of blanks, and after it an empty query, clear the search results and leave
 * them empty, using SearchStart's launch and typing helpers.
 */
package com.zalnotix.tvguide.bookmarks

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmptySearchTest : SearchStart() {
    @Test
    fun anEmptyQueryShowsNoResultsAndNoError() {
        val (_, search) = startOnSearchPage()
        val results = search.results()
        search.type("news")
        // Real results first, so the emptiness checked later comes from the blank query and not
        // from a list that was never filled.
        idleUntil { results.names().isNotEmpty() }
        search.type("   ")
        idleUntil { results.adapter.items.isEmpty() }
        assertEquals(emptyList<Any>(), results.adapter.items)
        search.type("")
        // The empty query gives no change to wait for, so the test idles for a full second of
        // wall-clock time to let any late result appear.
        val end = System.currentTimeMillis() + 1000
        idleUntil { System.currentTimeMillis() > end }
        assertEquals(emptyList<Any>(), results.adapter.items)
    }
}
