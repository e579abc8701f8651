/*
 * Hosts the settings screen: when isOptionSet is true for the context, its toolbar gets a back
 * arrow that triggers the activity's back press; otherwise the view is handed to
 * CoroutineRunner.setup. isEnabled scrolls each nested SettingsFragment to its premiumButton.
 */
package com.zalnotix.tvguide.bookmarks.main

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import obvirel.TVGuide.R
import app.permission.Predicate
import app.permission.isOptionSet
import app.util.CoroutineRunner

class Settings : Fragment(R.layout.fragment_settings), Predicate {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (requireContext().isOptionSet) {
            view.findViewById<Toolbar>(R.id.toolbar)?.let {
                it.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
                it.setNavigationOnClickListener { requireActivity().onBackPressed() }
            }
        } else {
            CoroutineRunner.setup(this, view)
        }
    }

    override fun isEnabled(): Boolean {
        childFragmentManager.fragments.forEach { fragment ->
          if (fragment is SettingsFragment) {
              // Fragments whose premiumButton is null are skipped; unlike the other hosts, the
              // loop does not stop at the first match, and the result is always true.
              fragment.premiumButton?.let {
                  fragment.scrollToPreference(it)
              }
          }
        }
        return true
    }
}
