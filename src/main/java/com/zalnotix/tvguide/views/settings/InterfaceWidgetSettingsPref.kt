/*
 * Shows the widget interface settings from an XML resource through the view model's selectDay data
 * store. onCreatePreferences must run first to find the widget preview and color panel
 * preferences. onViewCreated then refreshes both on each emission of the settings-change flow,
 * while a third collector rebinds every visible row.
 */
package com.zalnotix.tvguide.views.settings

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceFragmentCompat
import kotlinx.coroutines.launch
import obvirel.TVGuide.R
import settings.WidgetSettingsViewModel
import app.util.DatabaseExecutor
import java.lang.ref.WeakReference

class InterfaceWidgetSettingsPref : PreferenceFragmentCompat() {
    private val viewModel: WidgetSettingsViewModel by viewModels()
    private lateinit var widgetPreview: PreviewWidgetPreference
    private lateinit var widgetColorPanel: WidgetColorPanelPreference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceManager.preferenceDataStore = viewModel.selectDay
        setPreferencesFromResource(R.xml.interface_widget_settings, rootKey)
        DatabaseExecutor.setupPreferences(this)
        widgetPreview = findPreference("widget_preview")!!
        widgetColorPanel = findPreference("widget_color_panel")!!
        // Only a weak reference to the fragment is handed over, so the panel does not keep it
        // alive.
        widgetColorPanel.apply { listener = WeakReference(this@InterfaceWidgetSettingsPref) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // flowWithLifecycle collects only while the view is at least started and stops for good
        // when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.onSettingsChangeFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect {
                widgetPreview.updatePreview()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.onSettingsChangeFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect {
                widgetColorPanel.updatePreview()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.onSettingsChangeFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect {
                // Rebinds all rows, so each preference redraws with the current stored values.
                listView.adapter?.notifyDataSetChanged()
            }
        }
    }
}
