package app.di

import androidx.activity.OnBackPressedCallback
import com.zalnotix.tvguide.MainActivity

/**
 * Back handling of the main screen while the program search is open: back closes the search
 * view. SearchStateListener enables it when the search is shown and disables it when hidden.
 */
class SearchBackCallback(private val activity: MainActivity) : OnBackPressedCallback(false) {
    override fun handleOnBackPressed() {
        activity.searchView?.hide()
    }
}
