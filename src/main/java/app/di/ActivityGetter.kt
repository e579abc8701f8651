/*
 * Supplies one part of the activity's ViewModel setup, picked by a fixed index, as a no-argument
 * function.
 */
package app.di

import com.zalnotix.tvguide.MainActivity

class ActivityGetter(
    private val index: Int,
    private val activity: MainActivity

) : () -> Any {
    /**
     * Indices 0 and 3 give the store, 1 and 4 the factory, and any other index the creation
     * extras.
     */
    override fun invoke() = when (index) {
        0 -> activity.viewModelStore
        1 -> activity.defaultViewModelProviderFactory
        2 -> activity.defaultViewModelCreationExtras
        3 -> activity.viewModelStore
        4 -> activity.defaultViewModelProviderFactory
        else -> activity.defaultViewModelCreationExtras
    }
}
