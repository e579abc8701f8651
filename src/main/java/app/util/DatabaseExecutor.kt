package app.util

import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup

/** Preference-screen helpers of the settings pages. */
object DatabaseExecutor {
    /**
     * Run after a settings screen is inflated: its preferences (and those of its groups) reserve no
     * icon space, so titles line up with the screen edge.
     */
    @JvmStatic
    fun setupPreferences(fragment: PreferenceFragmentCompat) {
        val screen = fragment.preferenceScreen ?: return
        for (i in 0 until screen.preferenceCount) {
            val preference = screen.getPreference(i)
            preference.isIconSpaceReserved = false
            if (preference is PreferenceGroup) {
                for (j in 0 until preference.preferenceCount) preference.getPreference(j).isIconSpaceReserved = false
            }
        }
    }
}
