/*
 * Opens the color picker for one widget color preference, passing the item's key and its default
 * color from the colors map as dialog arguments.
 */
package app.ui

import android.view.View
import androidx.core.os.bundleOf
import app.model.ColorItem
import app.model.key
import com.zalnotix.tvguide.views.settings.WidgetColorPanelPreference

class ColorPanelClickListener(
    private val preference: WidgetColorPanelPreference,
    private val pair: ColorItem,
    private val colors: Map<String, Int>
) : View.OnClickListener {
    override fun onClick(v: View) {
        val prefKey = pair.key
        // Throws if the map has no entry for this key.
        val defaultColor = colors[prefKey]!!
        // The tag check stops repeated clicks from stacking dialogs, and nothing happens once the
        // weakly held fragment is gone.
        preference.parentFragment.get()?.parentFragment?.childFragmentManager?.let { fragmentManager ->
            if (fragmentManager.findFragmentByTag("ColorPickerDialog") == null) {
                ColorPickerDialogFragment().apply {
                    arguments = bundleOf(
                        "prefKey" to prefKey,
                        "defaultColor" to defaultColor
                    )
                }.show(fragmentManager, "ColorPickerDialog")
            }
        }
    }
}
