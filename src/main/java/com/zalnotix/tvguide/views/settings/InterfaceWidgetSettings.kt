/*
 * Hosts the interface widget settings layout as a settings screen; once the view exists it only
 * passes itself and the view to AppUtils.dummy.
 */
package com.zalnotix.tvguide.views.settings

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import common.SettingsScreen
import obvirel.TVGuide.R
import app.permission.AppUtils

class InterfaceWidgetSettings : Fragment(R.layout.fragment_interface_widget_settings), SettingsScreen {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppUtils.dummy(this, view)
    }
}
