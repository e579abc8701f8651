/*
 * Pages through channel entries held in adapter.pages, filled from MainViewModel.channelLiveData
 * when the view is created and refilled on every resume. On pause, the current page's sourceId is
 * passed to runQuery. scrollToSelectedPage picks the page to show from a one-shot id in the view
 * model, or else from a stored preference. Back presses go to the AllWeekPageFragment whose
 * reported position matches the visible page.
 */
package com.zalnotix.tvguide.bookmarks.pages

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager.widget.PagerTitleStrip
import androidx.viewpager.widget.ViewPager
import app.bookmarks.ui.AllWeekPageFragment
import app.bookmarks.ui.PagesAdapter
import app.channels.DispatchLambda2
import app.channels.MainViewModel
import app.channels.AppDatabaseQuery
import app.details.FunctionObserver
import app.permission.Predicate
import app.permission.getBooleanPref
import app.permission.getStoredString
import app.permission.getIntPref
import app.program.ChannelProgram
import app.settings.PreferenceReader
import app.util.createSurfaceOverlay
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.EmptyCoroutineContext
import obvirel.TVGuide.R

class AllWeekViewPager : Fragment(R.layout.fragment_allweek_vp), Predicate {
    lateinit var viewPager: ViewPager
    lateinit var adapter: PagesAdapter
    lateinit var emptyView: View

    val viewModel by activityViewModels<MainViewModel>()

    override fun onPause() {
        super.onPause()
        // getOrNull skips the query when the list is empty or currentItem is past its end.
        adapter.pages.getOrNull(viewPager.currentItem)?.sourceId?.let {
            viewModel.runQuery(AppDatabaseQuery(it, 19))
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.channelLiveData.value?.let {
            // Clearing before addAll keeps pages from doubling on each resume, and
            // notifyDataSetChanged makes the pager rebuild its pages.
            adapter.pages.clear()
            adapter.pages.addAll(it)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewPager = view.findViewById(R.id.view_pager)
        // The boolean preference is read once, when the adapter is built, so a later change needs
        // a new view.
        adapter = PagesAdapter(childFragmentManager, requireContext().getBooleanPref("cnlhdnmr", false))
        viewPager.adapter = adapter
        emptyView = view.findViewById(R.id.empty_textview)
        viewPager.findViewById<PagerTitleStrip>(R.id.fragment_titlestrip)?.let {
            // When the system text size is used, the title is 14 sp and follows the font scale.
            // Otherwise the stored offset is added in dip, so an offset of 2 gives 16 dip.
            val textSize = if (requireContext().getBooleanPref("text_size_as_system", true)) {
                null
            } else {
                requireContext().getIntPref("text_size", 0)
            }
            if (textSize == null) {
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            } else {
                it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f + textSize)
            }
            // Only the stored values "0" to "5" get the surface overlay color; any other value
            // keeps the strip's layout background.
            when (getStoredString(requireContext())) {
                "0", "1", "2", "3", "4", "5" -> {
                    it.setBackgroundColor(createSurfaceOverlay(requireContext(), 3))
                }
            }
        }
        viewModel.channelLiveData.value?.let { adapter.pages.addAll(it) }
        viewModel.channelLiveData.observe(viewLifecycleOwner, FunctionObserver(DispatchLambda2(28, this), 16))
    }

    override fun onBackPressed(): Boolean {
        for (fragment in childFragmentManager.fragments) {
            if (fragment is AllWeekPageFragment) {
                val position = fragment.readPosition()
                // readPosition may be null; such pages, and pages for other positions, are
                // skipped.
                if (position != null && viewPager.currentItem == position.toInt()) {
                    return fragment.onBackPressed()
                }
            }
        }
        // No page matched the visible position, so the press is not consumed.
        return false
    }

    fun scrollToSelectedPage() {
        // This guard is needed because the fallback below reads pages[0].
        if (adapter.pages.isEmpty()) return
        // currentUuid is consumed: it is read and then cleared, so the next call falls back to the
        // stored preference.
        val selectedWeek = viewModel.currentUuid.also { viewModel.currentUuid = null }
        val position = if (selectedWeek != null) {
            adapter.pages.indexOfFirst { it.sourceId == selectedWeek }
        } else {
            // runBlocking waits on the calling thread until PreferenceReader returns. A missing
            // value, or an id not in the list, yields -1.
            runBlocking { PreferenceReader(3, requireContext()).invoke() as String? }?.let { selectedUuid ->
                adapter.pages.indexOfFirst { it.sourceId == selectedUuid }
            } ?: -1
        }
        // With sourceIds [a, b, c] and selected id b, position is 1. With an unknown id, the pager
        // shows page 0 and records that page's sourceId through the same query onPause uses.
        if (position != -1) {
            viewPager.setCurrentItem(position, false)
        } else {
            viewPager.setCurrentItem(0, false)
            viewModel.runQuery(AppDatabaseQuery(adapter.pages[0].sourceId, 19))
        }
    }
}
