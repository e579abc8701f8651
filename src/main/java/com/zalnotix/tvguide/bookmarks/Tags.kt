/*
 * Sets up the tags screen toolbar. Inside TagsFullScreen it shows a back arrow that calls
 * navigateBack, and elsewhere MiscUtils sets up back navigation. Menu item clicks go to
 * dispatchMenuItemClick in both cases.
 */
package com.zalnotix.tvguide.bookmarks

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.appbar.MaterialToolbar
import app.channels.MainViewModel
import obvirel.TVGuide.R
import tags.TagsFullScreen as TagsHostFragment
import app.permission.ViewCreatedListener
import app.util.MiscUtils

class Tags : Fragment(R.layout.fragment_tags), ViewCreatedListener {
    /**
     * Being activity-scoped, this is the same MainViewModel instance that other fragments of that
     * activity get.
     */
    val viewModel by activityViewModels<MainViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar)

        if (parentFragment is TagsHostFragment) {
            toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
            toolbar.setNavigationOnClickListener { navigateBack() }
        } else {
            MiscUtils.setBackNavigation(this, view = view)
        }

        toolbar.setOnMenuItemClickListener {
            dispatchMenuItemClick(it = it)
        }
    }
}
