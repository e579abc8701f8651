/*
 * Shows the today bookmarks screen. It builds a toolbar menu chosen by isMainPageSelected, routes
 * menu clicks to a CallbackDispatcher with this fragment, and attaches a badge drawable to the
 * filter item. It then runs TodayObserverCoroutine in the view lifecycle scope. Back presses go to
 * the first child fragment when it implements Predicate.
 */
package com.zalnotix.tvguide.bookmarks.pages

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.bookmarks.ui.TodayObserverCoroutine
import app.channels.CallbackDispatcher
import app.channels.MainViewModel
import com.google.android.material.badge.BadgeDrawable as FilterHelper
import app.permission.Predicate
import app.permission.isMainPageSelected
import app.ui.attachBadge
import app.util.applyInsets
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

class Today : Fragment(R.layout.fragment_today), Predicate {
    lateinit var filterHelper: FilterHelper
    val viewModel by activityViewModels<MainViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        applyInsets(this, view)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.inflateMenu(if (isMainPageSelected(requireContext())) R.menu.today else R.menu.today_alt)
        toolbar.setOnMenuItemClickListener(CallbackDispatcher(28, this))
        // filterHelper is lateinit and set only here, so it cannot be read before the view exists.
        filterHelper = FilterHelper.create(requireContext())
        R.id.filter.attachBadge(toolbar, filterHelper)
        // Launching in viewLifecycleOwner's scope ends the observation when the view is destroyed
        // rather than when the fragment is.
        viewLifecycleOwner.lifecycleScope.launch { TodayObserverCoroutine(this@Today, 1).observe() }
    }

    override fun onBackPressed(): Boolean {
        // Returns false when there is no child fragment or it is not a Predicate.
        return (childFragmentManager.fragments.firstOrNull() as? Predicate)?.onBackPressed() ?: false
    }
}
