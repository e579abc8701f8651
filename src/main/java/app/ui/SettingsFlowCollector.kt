/*
 * Reacts to settings flow values by kind: 0 reapplies the preview and ignores the value, and 1
 * shows the section divider preference when the value is true. Other kinds treat the value as a
 * nullable color for the preview and for the color panel's swatch.
 */
package app.ui

import android.view.View
import com.zalnotix.tvguide.views.settings.InterfaceSettingsPref
import kotlinx.coroutines.flow.FlowCollector
import obvirel.TVGuide.R

class SettingsFlowCollector(val settings: InterfaceSettingsPref, val kind: Int) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                settings.preview.applySettings()
            }

            1 -> {
                val selected = value as Boolean
                val sectionSettings = settings.findPreference<androidx.preference.Preference>("section_divider_text")
                sectionSettings?.isVisible = selected
            }

            else -> {
                val color = value as Int?
                // Without a stored color the theme's accent color is used
                val color1 = color ?: run {
                    val typedArray =
                        settings.requireContext().theme.obtainStyledAttributes(intArrayOf(R.attr.program_accent_color))
                    // If the theme lacks the attribute, the color is 0. recycle must follow
                    // because the typed array is a pooled resource.
                    val idx = typedArray.getColor(0, 0)
                    typedArray.recycle()
                    idx
                }
                settings.preview.applyTextColor(color1)
                val panelView = settings.colorPanel.itemView
                // Without a panel view, only the preview gets the color.
                if (panelView != null) {
                    panelView.findViewById<View>(R.id.color_view).setBackgroundColor(color1)
                }
            }
        }
    }
}
