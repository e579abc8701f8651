/*
 * Robolectric tests drive the All week page as a user would. Each test builds channels and
 * programs through the shared base, starts the activity, taps Today's toolbar, and then reads each
 * channel page's adapter items as row strings. The helpers walk the fragment tree from the main
 * page to the inner pager, and from there to the page fragment at a given position. Every check
 * first waits with idleUntil, because pages load on the program's own threads.
 */
package com.zalnotix.tvguide.bookmarks.pages

import android.view.View
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.bookmarks.ui.AllWeekPageFragment
import com.zalnotix.tvguide.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import obvirel.TVGuide.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The All week page (Today's toolbar "All week"): one channel a page with its week. */
@RunWith(RobolectricTestRunner::class)
class AllWeekTest : GuidePageTestBase() {
    /**
     * single() throws unless the AllWeek page holds exactly one child fragment, so the cast is
     * reached only for that layout.
     */
    private fun pager(activity: MainActivity) = (page(activity) as AllWeek).childFragmentManager.fragments.single() as AllWeekViewPager

    /** The channel page at [position] of the pager. */
    private fun weekPage(activity: MainActivity, position: Int) = pager(activity).childFragmentManager.fragments
        .filterIsInstance<AllWeekPageFragment>().firstOrNull { it.readPosition() == position && it.view != null }

    /**
     * A missing page or adapter yields an empty list through rows' orEmpty, so idle conditions can
     * poll before the page exists.
     */
    private fun weekRows(activity: MainActivity, position: Int) = rows(weekPage(activity, position)?.adapter?.items)

    /** From the start to the All week page, as a user goes: Today's toolbar, "All week". */
    private fun openAllWeek(): MainActivity {
        val activity = start()
        tapToolbar(page(activity), R.id.to_allweek)
        // Waiting only for the page switch would let a test read the first page before its rows
        // have loaded.
        idleUntil { page(activity) is AllWeek && weekRows(activity, 0).isNotEmpty() }
        return activity
    }

    @Test
    fun allWeekPagesThroughTheChannelsEachWithItsWeekUnderDateHeaders() {
        val (one, two) = channelSet("c1" to "One", "c2" to "Two")
        val now = System.currentTimeMillis()
        // The two starts are 24 hours apart, so they fall on different dates, and each gets its
        // own "D" header.
        programs(one, Triple(now + hour, "News", null), Triple(now + 25 * hour, "News tomorrow", null))
        programs(two, Triple(now + hour, "Talk", null))
        val activity = openAllWeek()

        // Titles number the channels from position 0 as "1.", "2.".
        assertEquals(listOf("1. One", "2. Two"), (0 until 2).map { pager(activity).adapter.getPageTitle(it).toString() })
        assertEquals(listOf("D", "P:News", "D", "P:News tomorrow"), weekRows(activity, 0))
        // Swiping to the next page shows the next channel's week; the toolbar jumps back to the first.
        pager(activity).viewPager.currentItem = 1
        idleUntil { weekRows(activity, 1).isNotEmpty() }
        assertEquals(listOf("D", "P:Talk"), weekRows(activity, 1))
        tapToolbar(page(activity), R.id.view_pager_to_start)
        idleUntil { pager(activity).viewPager.currentItem == 0 }
        assertEquals(0, pager(activity).viewPager.currentItem)
    }

    @Test
    fun theEarlierButtonShowsTheEndedProgramsAndHidesThemAgain() {
        val (one) = channelSet("c1" to "One")
        val now = System.currentTimeMillis()
        // Programs last one hour, so Morning ended two hours ago and stays hidden until the
        // earlier button is tapped.
        programs(one, Triple(now - 3 * hour, "Morning", null), Triple(now + hour, "Evening", null))
        val activity = openAllWeek()
        assertEquals(listOf("D", "P:Evening"), weekRows(activity, 0))

        // The view is looked up again on each call because the rows are rebuilt after a click; the
        // button sits in the date header at position 0.
        val early = { weekPage(activity, 0)!!.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.date_early) }
        early().performClick()
        idleUntil { weekRows(activity, 0).contains("P:Morning") }
        assertEquals(listOf("D", "P:Morning", "P:Evening"), weekRows(activity, 0))

        early().performClick()
        idleUntil { !weekRows(activity, 0).contains("P:Morning") }
        assertEquals(listOf("D", "P:Evening"), weekRows(activity, 0))
    }

    @Test
    fun aCategoryFilterSavedFromTheAllWeekToolbarNarrowsTheWeek() {
        val (one) = channelSet("c1" to "One")
        val now = System.currentTimeMillis()
        // Only Film carries category "m", so after filtering only it remains under the date
        // header.
        programs(one, Triple(now + hour, "News", null), Triple(now + 2 * hour, "Film", "m"))
        val activity = openAllWeek()
        assertEquals(listOf("D", "P:News", "P:Film"), weekRows(activity, 0))

        saveFilter(activity, category = "m")
        idleUntil { weekRows(activity, 0) == listOf("D", "P:Film") }

        assertEquals(listOf("D", "P:Film"), weekRows(activity, 0))
    }

    @Test
    fun pullToRefreshDownloadsThePagesChannelAgainAndShowsIt() {
        channelSet("9001" to "First Sample")
        val activity = openAllWeek()
        val downloaded = weekRows(activity, 0)
        assertTrue(downloaded.any { it.startsWith("P:") })
        // The channel's programs are lost from the database; the page still shows what it loaded.
        runBlocking(Dispatchers.IO) {
            // Clears the Program table directly over the Room connection, off the main thread.
            performBlocking(app.calendarSyncManager.programsDao.__db, false, true) { c: SQLiteConnection -> c.prepare("delete from Program").use { it.step() } }
        }

        // The refresh listener is the private field mListener, read by reflection so the refresh
        // runs as a swipe would.
        val refresh = weekPage(activity, 0)!!.swipeRefreshLayout!!
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // At once the page reloads from the emptied database, then again when the download is in.
        idleUntil { weekRows(activity, 0).isEmpty() }
        idleUntil { weekRows(activity, 0) == downloaded }

        assertEquals(downloaded, weekRows(activity, 0))
    }
}
