package observers

import com.zalnotix.tvguide.bookmarks.main.SettingsFragment

/**
 * Shows a value of the settings flows on the root settings list; [kind] 2 (the only one used): the
 * widget theme as the widget entry's summary.
 */
class FlowValueAction(private val fragment: SettingsFragment, private val kind: Int) {
    fun invoke(value: Any?) {
        fragment.widgetSettingsButton?.summary = value as String?
    }
}
