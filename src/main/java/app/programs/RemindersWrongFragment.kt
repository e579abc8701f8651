/*
 * Hosts the wrong-reminders screen. Its toolbar either closes the screen or asks the view model
 * for reminder suggestions. The screen also closes itself once the view model reports no wrong
 * reminders left. Closing navigates up, then passes the back action to the top fragment of the
 * main and the simple navigation hosts, when that fragment is BackNavigable.
 */
package app.programs

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import app.util.navigateUp
import app.permission.BaseViewModelFragment
import obvirel.TVGuide.R

class RemindersWrongFragment : BaseViewModelFragment(R.layout.fragment_reminders_wrong) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_close -> {
                    navigateBack()
                    true
                }
                R.id.action_suggest -> {
                    viewModel.reminderSuggestions()
                    true
                }
                else -> false
            }
        }

        // Runs on every count change, including the first value delivered; a null count counts as
        // zero and also closes the screen.
        viewModel.remindersWrongCount.observe(viewLifecycleOwner) {
            if (getContentPageCount() == 0) {
                navigateBack()
            }
        }

        // Publishes the current time to the shared view model each time the view is created.
        viewModel.currentTime.value = System.currentTimeMillis()
    }

    /** How many wrong reminders are still listed (the pages of this screen). */
    private fun getContentPageCount(): Int = viewModel.remindersWrongCount.value ?: 0

    override fun navigateBack() {
        navigateUp(this)

        // Pass the back navigation on to the top page of each navigation host
        var page = (activity?.supportFragmentManager?.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment)?.childFragmentManager?.fragments?.lastOrNull() as? BackNavigable
        page?.navigateBack()

        page = (activity?.supportFragmentManager?.findFragmentById(R.id.simple_nav_host_fragment) as? NavHostFragment)?.childFragmentManager?.fragments?.lastOrNull() as? BackNavigable
        page?.navigateBack()
    }
}
