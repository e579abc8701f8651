/*
 * Shows or hides a seek-bar preference based on the value about to be stored, and always returns
 * true so the change is kept.
 */
package app.ui

import androidx.preference.Preference
import androidx.preference.SeekBarPreference
import com.zalnotix.tvguide.views.settings.InterfaceSettingsPref

class SettingsChangeListener(val settings: InterfaceSettingsPref, val kind: Int) :
    Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (kind) {
            0 -> {
                // The text-size slider is visible only while the new value is false.
                val disableTextSize = !(newValue as Boolean)
                val textSizePref = settings.findPreference<Preference>("text_size") as SeekBarPreference?
                textSizePref?.isVisible = disableTextSize
            }

            else -> {
                // The icon-size slider is visible for "ci", "i" or "ic" and hidden for any other
                // value.
                val disableCategoryIconSize = newValue in arrayOf("ci", "i", "ic")
                val categoryIconPref = settings.findPreference<Preference>("category_icon_size_x4") as SeekBarPreference?
                categoryIconPref?.isVisible = disableCategoryIconSize
            }
        }
        return true
    }
}
