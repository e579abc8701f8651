/*
 * Types two queries into the search page: night train must give Night Train alone, and children's
 * news, whose apostrophe is passed through to the query, must end in an empty list with the
 * empty-text view shown.
 */
package com.zalnotix.tvguide.bookmarks

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SearchViewModel's rules: every word must match, and a quote in the query is no SQL error. */
@RunWith(RobolectricTestRunner::class)
class SearchQueryRulesTest : SearchStart() {
    @Test
    fun everyWordMustMatchAndAQuoteIsNoError() {
        val (_, search) = startOnSearchPage()
        val results = search.results()
        search.type("night train")
        idleUntil { results.names().isNotEmpty() }
        assertEquals(setOf("Night Train"), results.names())
        search.type("children's news")
        idleUntil { results.names().isEmpty() }
        assertEquals(emptySet<String>(), results.names())
        // A visible empty text separates a search with no matches from a screen that simply never
        // updated.
        assertEquals(View.VISIBLE, results.emptyTextView.visibility)
    }
}
