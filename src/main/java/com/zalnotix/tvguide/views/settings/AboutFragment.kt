/*
 * Builds the about screen in code rather than from a layout: a centred TextView whose text is the
 * about_text string formatted with the installed version name.
 */
package com.zalnotix.tvguide.views.settings

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import obvirel.TVGuide.R

/** The about screen (Settings "about"): the app's name and installed version. */
class AboutFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // A null versionName becomes an empty string, so the format argument is never null.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        return TextView(context).apply {
            gravity = Gravity.CENTER
            text = getString(R.string.about_text, version)
        }
    }
}
