/*
 * A variant of the reminders host whose toolbar shows only while the activity's lastUpdateTimeLive
 * is above zero, and whose refresh reloads the first nested RemindersPage.
 */
package com.zalnotix.tvguide.bookmarks.main

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.channels.MainViewModel
import obvirel.TVGuide.R
import programs.Refreshable

class RemindersWithWrongToolbar :
    Fragment(R.layout.fragment_reminders_with_toolbar),
    Refreshable {

    private val viewModel: MainViewModel by activityViewModels()
    lateinit var toolbar: View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar = view.findViewById(R.id.wrong_reminders_toolbar)

        // A value of 0 or below hides the toolbar; the observer is bound to the view lifecycle, so
        // it stops when the view is destroyed.
        viewModel.lastUpdateTimeLive.observe(viewLifecycleOwner) { wrongCount ->
            toolbar.isVisible = wrongCount > 0
        }
    }

    override fun refresh() {
        childFragmentManager.fragments.forEach { fragment ->
            if (fragment is RemindersPage) {
                fragment.onPrepareLoad()
                // Returns from refresh, so a second RemindersPage would not be reloaded.
                return
            }
        }
    }
}
