package app.di

import app.channels.MainViewModel
import com.google.android.material.search.SearchView
import com.google.android.material.search.l_2
import com.google.android.material.search.m_2
import com.zalnotix.tvguide.MainActivity

class SearchStateListener(private val viewModel: MainViewModel, private val activity: MainActivity) :
    l_2 {

    override fun a(
        searchView: SearchView,
        previousState: m_2,
        newState: m_2,
    ) {
        val bottomSheetBehavior = activity.bottomSheetBehavior
        // Transition states are matched by their position in the enum.
        when (newState.ordinal) {
            3 -> {
                bottomSheetBehavior.value.c(true)
            }
            1 -> {
                bottomSheetBehavior.value.c(false)
                viewModel.setSearchQuery(null)
            }
            else -> Unit
        }
    }
}
