/*
 * A preference screen built from the today_settings XML, with reads and writes routed to the data
 * store of a SettingsViewModel scoped to this fragment.
 */
package com.zalnotix.tvguide.views.settings

import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.preference.PreferenceFragmentCompat
import app.ui.SettingsViewModel
import app.util.DatabaseExecutor
import obvirel.TVGuide.R

class TodaySettingsPref : PreferenceFragmentCompat() {
    private val viewModel by viewModels<SettingsViewModel>()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set before inflating so that the new preferences use this store from the start.
        preferenceManager.preferenceDataStore = viewModel.dataStore

        setPreferencesFromResource(R.xml.today_settings, rootKey)
        DatabaseExecutor.setupPreferences(this)
    }
}
