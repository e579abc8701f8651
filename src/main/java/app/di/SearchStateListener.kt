/*
 * Enables or disables the activity's bottom sheet as the search view changes state, and clears the
 * program query on one of those states.
 */
package app.di

import app.channels.MainViewModel
import com.google.android.material.search.SearchView
import com.google.android.material.search.SearchView.TransitionListener
import com.google.android.material.search.SearchView.TransitionState
import com.zalnotix.tvguide.MainActivity

class SearchStateListener(private val viewModel: MainViewModel, private val activity: MainActivity) :
    TransitionListener {

    override fun onStateChanged(
        searchView: SearchView,
        previousState: TransitionState,
        newState: TransitionState,
    ) {
        val bottomSheetBehavior = activity.bottomSheetBehavior
        // Transition states are matched by their position in the enum.
        when (newState.ordinal) {
            // States at other ordinals, including the transitional ones, leave the sheet as it is.
            3 -> {
                bottomSheetBehavior.value.isEnabled = true
            }
            1 -> {
                bottomSheetBehavior.value.isEnabled = false
                // Null clears the query that SearchEditorActionListener set from the typed text.
                viewModel.setProgramQuery(null)
            }
            else -> Unit
        }
    }
}
