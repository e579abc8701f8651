package com.zalnotix.tvguide.bookmarks.pages

import android.view.View
import app.bookmarks.ui.FilterFragment
import app.channellist.InProgramViewHolder
import com.zalnotix.tvguide.MainActivity
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.Date
import obvirel.TVGuide.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Today page (bottom navigation's first page): every channel of the set with its programs, one day a page. */
@RunWith(RobolectricTestRunner::class)
class TodayTest : GuidePageTestBase() {
    private fun pager(activity: MainActivity) = (page(activity) as Today).childFragmentManager.fragments.single() as TodayViewPager

    /** The "now" page (programs from now on). */
    private fun nowPage(activity: MainActivity) =
        pager(activity).childFragmentManager.fragments.filterIsInstance<FilterFragment>().firstOrNull()

    private fun nowRows(activity: MainActivity) = rows(nowPage(activity)?.adapter?.items)

    private fun Date.day() = toInstant().atZone(ZoneId.systemDefault()).toLocalDate()

    @Test
    fun fromTheStartTodayListsEveryChannelOfTheSetWithItsDownloadedProgramsOneDayAPage() {
        channelSet("9001" to "First Sample", "9003" to "Film Sample")
        val activity = start()
        idleUntil { nowRows(activity).count { it.startsWith("C:") } == 2 }

        val rows = nowRows(activity)
        assertEquals(listOf("C:First Sample", "C:Film Sample"), rows.filter { it.startsWith("C:") })
        // Each channel row is followed by its own programs.
        assertTrue(rows[1].startsWith("P:"))
        assertTrue(rows[rows.indexOf("C:Film Sample") + 1].startsWith("P:"))
        // The days reach the last downloaded day: the stand-in serves Monday to Sunday of this week.
        val days = pager(activity).adapter.pages.map { it.date.day() }
        val sunday = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))
        assertTrue(days.contains(sunday))
        assertTrue(days.last() <= sunday.plusDays(1))
        // The channel rows show the channels' icons (fetched from the stand-in into the icon cache).
        val firstRow = { nowPage(activity)!!.recyclerView.findViewHolderForAdapterPosition(0) as InProgramViewHolder }
        idleUntil { firstRow().icon.drawable != null }
        assertTrue(firstRow().icon.drawable != null)
        // The pager opens at the "now" page.
        assertEquals(pager(activity).getSelectedPosition(), pager(activity).viewPager.currentItem)
    }

    @Test
    fun aCategoryFilterSavedFromTheTodayToolbarNarrowsTheDayPages() {
        val (one, two) = channelSet("c1" to "One", "c2" to "Two")
        val now = System.currentTimeMillis()
        programs(one, Triple(now - hour / 2, "News", null), Triple(now + hour / 2, "Film", "m"))
        programs(two, Triple(now - hour / 2, "Talk", null))
        val activity = start()
        idleUntil { nowRows(activity).size == 5 }
        assertEquals(listOf("C:One", "P:News", "P:Film", "C:Two", "P:Talk"), nowRows(activity))
        assertFalse((page(activity) as Today).filterHelper.isVisible)

        saveFilter(activity, category = "m")
        idleUntil { nowRows(activity) == listOf("C:One", "P:Film") }

        // Only the film is left, and a channel without one is left out; the toolbar shows the filter's badge.
        assertEquals(listOf("C:One", "P:Film"), nowRows(activity))
        assertTrue((page(activity) as Today).filterHelper.isVisible)
    }

    @Test
    fun aFilterThatHidesEveryProgramOfTheDaySaysSo() {
        val (one) = channelSet("c1" to "One")
        programs(one, Triple(System.currentTimeMillis(), "News", null))
        val activity = start()
        idleUntil { nowRows(activity).isNotEmpty() }

        saveFilter(activity, category = "m")
        idleUntil { nowRows(activity).isEmpty() && nowPage(activity)!!.emptyTextView.visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, nowPage(activity)!!.emptyTextView.visibility)
        assertEquals(app.getString(R.string.empty_filtered), nowPage(activity)!!.emptyTextView.text.toString())
    }

    @Test
    fun aWeekdayFilterKeepsTodayAndOnlyThatWeekdaysPages() {
        val (one) = channelSet("c1" to "One")
        val now = System.currentTimeMillis()
        programs(one, Triple(now, "News", null), Triple(now + 9 * 24 * hour, "Later", null))
        val activity = start()
        idleUntil { nowRows(activity).isNotEmpty() }
        val today = LocalDate.now()

        // java.util.Calendar's DAY_OF_WEEK: Sunday 1 .. Saturday 7.
        saveFilter(activity, weekday = today.plusDays(2).dayOfWeek.value % 7 + 1)
        idleUntil { pager(activity).adapter.pages.none { it.date.day() == today.minusDays(1) } }

        // Today's three pages (earlier, now, later) stay; other days only on that weekday, up to the last program.
        val days = pager(activity).adapter.pages.map { it.date.day() }
        assertEquals(listOf(today.minusDays(5), today, today, today, today.plusDays(2), today.plusDays(9)), days)
    }

    @Test
    fun backOnAnotherDayReturnsToTodaysPageThenLeavesAsUsual() {
        val (one) = channelSet("c1" to "One")
        val now = System.currentTimeMillis()
        programs(one, Triple(now, "News", null), Triple(now + 48 * hour, "Later", null))
        val activity = start()
        idleUntil { nowRows(activity).isNotEmpty() }
        val pager = pager(activity)
        pager.viewPager.currentItem = pager.adapter.count - 1
        idleUntil { pager.childFragmentManager.fragments.any { it.arguments?.getInt("position") == pager.adapter.count - 1 && it.isResumed } }

        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil { pager.viewPager.currentItem == pager.getSelectedPosition() }
        assertEquals(pager.getSelectedPosition(), pager.viewPager.currentItem)
        assertFalse(activity.isFinishing)

        // On today's page (list at its top) back is not the page's: the program leaves.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
