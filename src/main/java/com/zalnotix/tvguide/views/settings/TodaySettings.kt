/*
 * A fragment whose layout comes from the resource passed to the Fragment constructor; once the
 * view exists, the view and the fragment are handed to CoroutineRunner.setupView.
 */
package com.zalnotix.tvguide.views.settings

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.util.CoroutineRunner
import app.permission.ViewCreatedListener
import obvirel.TVGuide.R

class TodaySettings : Fragment(R.layout.fragment_today_settings), ViewCreatedListener {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        CoroutineRunner.setupView(this, view)
    }
}
