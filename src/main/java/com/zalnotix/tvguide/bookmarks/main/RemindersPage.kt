/*
 * Shows the reminder programs as a list through AllProgramsViewModel and keeps wrongCount in step
 * with the activity's lastUpdateTimeLive. The count survives recreation through the saved state,
 * and a change that leaves it at zero while viewPaged is set pops this page off the navigation
 * stack.
 */
package com.zalnotix.tvguide.bookmarks.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import obvirel.TVGuide.R
import app.programs.ProgramsOldFragment
import app.programs.ProgramsViewModel
import app.programs.AllProgramsViewModel

class RemindersPage : ProgramsOldFragment(null) {
    private var wrongCount = 0
    /** The reminder count last seen (DispatchLambda2 22); a growth reloads the list. */
    var remindersCount = 0
    fun onNewReminders() = onPrepareLoad()
    private val viewModel: AllProgramsViewModel by viewModels()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("wrongCount", wrongCount)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On a fresh start the current live value is taken, or 0 if there is none yet; on
        // recreation the saved value wins, so the observer below reacts only to real changes.
        if (savedInstanceState == null) {
            wrongCount = mainViewModel.lastUpdateTimeLive.value ?: wrongCount
        } else {
            wrongCount = savedInstanceState.getInt("wrongCount", 0)
        }

        emptyTextView.setText(R.string.empty_reminders)

        mainViewModel.lastUpdateTimeLive.observe(viewLifecycleOwner) { _wrongCount ->
            if (_wrongCount != wrongCount) {
                wrongCount = _wrongCount
                // For example, a stored 3 and a new value of 0 with viewPaged set pops back, while
                // 3 to 2 only updates the field.
                if (viewPaged && wrongCount == 0) {
                    view.findNavController().popBackStack()
                }
            }
        }
    }

    override fun isPersonPrograms(): Boolean = true
    override fun getViewModel(): ProgramsViewModel = viewModel

    /**
     * Every reload, including those from Reminders.refresh and onNewReminders, passes isSmooth as
     * true.
     */
    override fun onPrepareLoad() {
        loadPrograms(mapOf("isSmooth" to true))
    }
}
