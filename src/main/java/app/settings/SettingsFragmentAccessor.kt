/*
 * Returns, by caseIndex, the hosting activity's ViewModelStore, default creation extras or default
 * factory, or the fragment itself for any other index; cases 0–2 throw if the fragment is
 * detached.
 */
package app.settings

import com.zalnotix.tvguide.bookmarks.main.SettingsFragment

class SettingsFragmentAccessor(
    private val caseIndex: Int,
    private val fragment: SettingsFragment,
) : () -> Any {
    override fun invoke(): Any = when (caseIndex) {
        0 -> fragment.requireActivity().viewModelStore
        1 -> fragment.requireActivity().defaultViewModelCreationExtras
        2 -> fragment.requireActivity().defaultViewModelProviderFactory
        else -> fragment
    }
}
