/*
 * Shows day pages in a ViewPager whose adapter list comes from a fragment-scoped
 * ProgramDaysViewModel. Three LiveData sources (days, channel filter and channels) each report
 * through a PagesUpdateCallback, with the indexes 0, 1 and 2 telling them apart. filterId is kept
 * across recreation through the saved instance state. Back presses go to the visible day page
 * first, and otherwise return the pager to the page marked isToday.
 */
package com.zalnotix.tvguide.bookmarks.pages

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerTitleStrip
import androidx.viewpager.widget.ViewPager
import app.bookmarks.ui.DayBasePageFragment
import app.bookmarks.ui.ProgramDaysViewModel
import app.bookmarks.ui.PagesUpdateCallback
import app.bookmarks.ui.*
import app.channels.MainViewModel
import app.details.DayPagesAdapter
import app.details.FunctionObserver
import app.permission.Predicate
import app.permission.getBooleanPref
import app.permission.getStoredString
import app.permission.getIntPref
import app.util.createSurfaceOverlay
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

class TodayViewPager : Fragment(R.layout.fragment_today_vp), Predicate {
    lateinit var viewPager: ViewPager
    lateinit var adapter: DayPagesAdapter
    lateinit var emptyView: View
    var filterId: String? = null

    private val viewModel by activityViewModels<MainViewModel>()
    /**
     * viewModels scopes this one to this fragment, unlike the activity-wide MainViewModel above.
     */
    val filterViewModel by viewModels<ProgramDaysViewModel>()

    /**
     * The filterId saved here under the "filterId" key is read back in onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("filterId", filterId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewPager = view.findViewById(R.id.view_pager)
        adapter = DayPagesAdapter(childFragmentManager, 1)
        viewPager.adapter = adapter
        emptyView = view.findViewById(R.id.empty_textview)
        viewPager.findViewById<PagerTitleStrip>(R.id.fragment_titlestrip)?.let {
            val textSize = if (requireContext().getBooleanPref("text_size_as_system", true)) {
                null
            } else {
                requireContext().getIntPref("text_size", 0)
            }
            if (textSize == null) {
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            } else {
                // With the system size off and a stored offset of 3, the title strip uses 17 dip;
                // otherwise it uses 14 sp.
                it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f + textSize)
            }
            when (getStoredString(requireContext())) {
                "0", "1", "2", "3", "4", "5" -> {
                    it.setBackgroundColor(createSurfaceOverlay(requireContext(), 3))
                }
            }
        }
        // Pages already loaded are added before the observer is registered.
        filterViewModel.daysData.value?.let {
            adapter.pages.addAll(it)
        }
        filterViewModel.daysData.observe(viewLifecycleOwner, FunctionObserver(PagesUpdateCallback(this, 0), 12))
        viewLifecycleOwner.lifecycleScope.launch { updatePagesOnStart() }
        // This assignment runs in onViewCreated, before the fragment is started, so it comes
        // before the LiveData observers above receive any value.
        filterId = savedInstanceState?.getString("filterId")
        viewModel.channelFilterLive.observe(viewLifecycleOwner, FunctionObserver(PagesUpdateCallback(this, 1), 12))
        viewModel.channelLiveData.observe(viewLifecycleOwner, FunctionObserver(PagesUpdateCallback(this, 2), 12))
        viewLifecycleOwner.lifecycleScope.launch { collectFilterOnStart() }
    }

    /**
     * any stops at the first page whose "position" argument equals currentItem. That page either
     * handles the press itself, or the pager jumps to today. For example, with today at index 3
     * and index 5 visible, the pager moves to 3 and returns true. If index 3 is already visible,
     * or no page is today, it returns false.
     */
    override fun onBackPressed(): Boolean {
        return childFragmentManager.fragments.any {
            (it is DayBasePageFragment) && it.arguments?.getInt("position") == viewPager.currentItem &&
                    (it.onBackPressed() || (getSelectedPosition().let { p -> p != -1 && p != viewPager.currentItem }).also { needUpdate ->
                        if (needUpdate)
                            viewPager.currentItem = getSelectedPosition()
                    })
        }
    }

    /**
     * Returns -1 when no page has isToday set.
     */
    fun getSelectedPosition() = adapter.pages.indexOfFirst { it.isToday }
}
