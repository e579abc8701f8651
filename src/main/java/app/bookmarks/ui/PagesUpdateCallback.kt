/*
 * Applies an emitted value to the today pager according to mode. Mode 0 replaces the adapter's
 * pages and may reset the current item, mode 1 records the filter id and flags a change, and any
 * other mode switches between the pager and its empty view.
 */
package app.bookmarks.ui

import android.view.View
import androidx.lifecycle.Lifecycle
import app.program.ChannelProgram
import com.zalnotix.tvguide.bookmarks.pages.TodayViewPager

class PagesUpdateCallback(
    private val pager: TodayViewPager,
    private val mode: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                val pages = value as List<DayItem>
                val adapter = pager.adapter
                val fromPosition = adapter.pages.size
                adapter.pages.clear()
                adapter.pages.addAll(pages)
                adapter.notifyDataSetChanged()
                // Jumps to the selected position only on the first fill or when the list shrank.
                // For example, going from 5 to 3 pages resets the item, while going from 5 to 7
                // keeps it.
                if (adapter.pages.size < fromPosition || fromPosition == 0) {
                    pager.viewPager.setCurrentItem(pager.getSelectedPosition())
                }
            }
            1 -> {
                val id = value as String
                // Ignored unless the view is at least started. The first id is only recorded, and
                // each later different id marks the filter as changed.
                if (pager.viewLifecycleOwner.lifecycle.currentState >= Lifecycle.State.STARTED) {
                    pager.filterId?.let { if (it != id) pager.filterViewModel.setFilterChanged(true) }
                    pager.filterId = id
                }
            }
            else -> {
                val display = (value as List<*>).isEmpty()
                if (display) {
                    // INVISIBLE, unlike GONE, keeps the pager's space in the layout.
                    pager.viewPager.visibility = View.INVISIBLE
                    pager.emptyView.visibility = View.VISIBLE
                } else {
                    pager.viewPager.visibility = View.VISIBLE
                    pager.emptyView.visibility = View.GONE
                }
            }
        }
    }
}
