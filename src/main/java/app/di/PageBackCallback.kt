package app.di

import androidx.activity.OnBackPressedCallback
import app.permission.Predicate
import com.zalnotix.tvguide.MainActivity
import obvirel.TVGuide.R

/**
 * Back on the main screen is first offered to the page on screen (a Predicate: Today and All week
 * hand it to their pager, which scrolls the list up or returns to today's page). A press the page
 * does not take goes on as usual.
 */
class PageBackCallback(private val activity: MainActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val pages = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager
        if ((pages?.primaryNavigationFragment as? Predicate)?.onBackPressed() == true) return
        isEnabled = false
        activity.onBackPressedDispatcher.onBackPressed()
        isEnabled = true
    }
}
