/*
 * Hosts the reminders screen: it looks up its toolbar, hands each value of the activity-wide
 * lastUpdateTimeLive to DispatchLambda2(21, this), and reaches its nested RemindersPage through
 * the child fragment manager. refresh reloads that page and isEnabled scrolls it to the top.
 */
package com.zalnotix.tvguide.bookmarks.main

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.channels.DispatchLambda2
import app.channels.MainViewModel
import obvirel.TVGuide.R
import app.permission.Predicate
import programs.Refreshable

class Reminders :
    Fragment(R.layout.fragment_reminders),
    Refreshable, Predicate {

    private val viewModel: MainViewModel by activityViewModels()
    lateinit var toolbar: View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar = view.findViewById(R.id.wrong_reminders_toolbar)

        viewModel.lastUpdateTimeLive.observe(viewLifecycleOwner) { wrongCount ->
            DispatchLambda2(21, this)(wrongCount)
        }
    }

    override fun refresh() {
        // The return leaves refresh itself, not just the lambda, so only the first RemindersPage
        // found is reloaded; with none attached nothing happens.
        childFragmentManager.fragments.forEach { fragment ->
            if (fragment is RemindersPage) {
                fragment.onPrepareLoad()
                return
            }
        }
    }

    /**
     * Returns true on every path, whether or not a RemindersPage was found to scroll.
     */
    override fun isEnabled(): Boolean {
        childFragmentManager.fragments.forEach { fragment ->
            if (fragment is RemindersPage) {
                fragment.scrollToTop()
                return true
            }
        }
        return true
    }
}
