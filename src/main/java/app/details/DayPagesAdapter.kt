package app.details

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.bookmarks.ui.DayItem
import app.bookmarks.ui.FilterFragment
import app.bookmarks.ui.TimeFilterFragment
import java.text.SimpleDateFormat

/**
 * The Today pager: the "now" page shows the programs on air (FilterFragment), every other page one
 * day (TimeFilterFragment). Each page gets its position, which TodayViewPager reads back.
 */
class DayPagesAdapter(fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {
    val pages = ArrayList<DayItem>()

    override fun getItem(position: Int): Fragment {
        val page = pages[position]
        val fragment = if (page.isToday) FilterFragment() else TimeFilterFragment()
        fragment.arguments = bundleOf(
            "position" to position,
            "startOfDay" to page.date.time,
            "isOld" to page.isOld
        )
        return fragment
    }

    override fun getCount(): Int = pages.size

    /** Pages are rebuilt when the day list changes, so a kept fragment may stand for another day. */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun getPageTitle(position: Int): CharSequence {
        val page = pages.getOrNull(position) ?: return ""
        return if (page.isToday) "Now" else SimpleDateFormat("EEE, d MMM").format(page.date)
    }
}
