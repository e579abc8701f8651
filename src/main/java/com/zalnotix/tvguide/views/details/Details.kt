package com.zalnotix.tvguide.views.details

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.details.DetailsViewModel
import app.program.Program

/**
 * The details pager: one page per program of the list the details were opened from
 * (DispatchLambda2 5 refills it when that list changes and keeps the open program in view).
 */
interface Details {
    val adapter: PagesAdapter<*>
    val viewModel: DetailsViewModel
    val viewPager: ViewPager2

    fun requireActivity(): FragmentActivity

    /** Shows the page at [position] (the pager reports no page change for the page it is on). */
    fun showPage(position: Int)

    /** The pager's adapter: its pages are [items]. */
    abstract class PagesAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
        val items = ArrayList<Program>()
        override fun getItemCount(): Int = items.size
    }
}
