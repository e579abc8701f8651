/*
 * Shows the interface settings from an XML resource through the view model's selectDay data store
 * and keeps dependent controls enabled only when the values they depend on allow it. Initial
 * states come from stored preferences, change listeners track user edits, and three collectors on
 * the settings-change flow refresh the program preview, the divider color panel and the divider
 * text state while the view is started.
 */
package com.zalnotix.tvguide.views.settings

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import app.permission.AppUtils.getBooleanPref
import app.permission.AppUtils.getStringPref
import kotlinx.coroutines.launch
import obvirel.TVGuide.R
import settings.WidgetSettingsViewModel
import app.util.DatabaseExecutor
import app.ui.GuideViewModel
import java.lang.ref.WeakReference

class InterfaceSettingsPref : PreferenceFragmentCompat() {
    private val viewModel: WidgetSettingsViewModel by viewModels()
    val asGuideViewModel: GuideViewModel by viewModels()
    lateinit var preview: PreviewPreference
    private lateinit var dividerColorPreference: DividerColorPreference
    /**
     * Exposes the divider color preference; reading it before onCreatePreferences has run throws
     * because the backing field is lateinit.
     */
    val colorPanel get() = dividerColorPreference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set before inflating, so every preference loaded from the XML reads and writes through
        // this data store rather than the default shared preferences.
        preferenceManager.preferenceDataStore = viewModel.selectDay
        setPreferencesFromResource(R.xml.interface_settings, rootKey)
        DatabaseExecutor.setupPreferences(this)
        preview = findPreference("prog_preview")!!
        dividerColorPreference = findPreference("section_divider_text")!!
        // The preference gets only a weak reference, so it does not keep the fragment alive after
        // the fragment is destroyed.
        dividerColorPreference.apply { listener = WeakReference(this@InterfaceSettingsPref) }

        findPreference<SwitchPreferenceCompat>("text_size_as_system")?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                findPreference<SeekBarPreference>("text_size")?.isEnabled = newValue != true
                true
            }

        findPreference<ListPreference>("category_type")?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                findPreference<SeekBarPreference>("category_icon_size_x4")?.isEnabled =
                    newValue in arrayOf("ci", "i", "ic")
                true
            }

        // Listeners fire only on changes, so the starting state comes from the stored value; with
        // nothing stored, the default true leaves the slider disabled.
        val textSizeEnabled = !getBooleanPref(requireContext(), "text_size_as_system", true)
        findPreference<SeekBarPreference>("text_size")?.isEnabled = textSizeEnabled

        val categoryType = getStringPref(requireContext(), "category_type", "c")
        val extendCategory = categoryType in arrayOf("ci", "i", "ic")
        findPreference<SeekBarPreference>("category_icon_size_x4")?.isEnabled = extendCategory

        val customDividerColor = getStringPref(requireContext(), "section_divider_color_type", "ct") == "co"
        findPreference<Preference>("section_divider_text")?.isEnabled = customDividerColor
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.onSettingsChangeFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect {
                preview.updatePreview()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.onSettingsChangeFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect {
                dividerColorPreference.updatePreview()
            }
        }

        // No change listener covers section_divider_color_type here, so the divider text state is
        // recomputed on every settings change.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.onSettingsChangeFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect {
                findPreference<Preference>("section_divider_text")?.isEnabled =
                    getStringPref(requireContext(), "section_divider_color_type", "ct") == "co"
            }
        }
    }
}
