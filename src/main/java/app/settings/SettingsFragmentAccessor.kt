package app.settings

import com.zalnotix.tvguide.bookmarks.main.SettingsFragment

class SettingsFragmentAccessor(
    private val caseIndex: Int,
    private val fragment: SettingsFragment,
) : () -> Any {
    /**
     * Any other caseIndex returns the fragment itself.
     */
    override fun invoke(): Any = when (caseIndex) {
        0 -> fragment.X().f()
        1 -> fragment.X().b()
        2 -> fragment.X().a()
        else -> fragment
    }
}
