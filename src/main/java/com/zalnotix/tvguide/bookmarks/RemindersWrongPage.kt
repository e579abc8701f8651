/*
 * Lists programs from RemindersWrongViewModel in a date-headed adapter. Its two item listeners are
 * RemindersWrongCallback instances with codes 1 and 2, and code 0 observes lastUpdateTimeLive
 * while the view lives.
 */
package com.zalnotix.tvguide.bookmarks

import android.os.Bundle
import android.view.View
import app.ui.adapters.DateHeaderAdapter
import app.ui.adapters.ProgramAdapterBase
import androidx.fragment.app.viewModels
import programs.AbstractProgramsViewModel
import app.programs.BaseProgramsFragment
import app.programs.RemindersWrongCallback
import programs.RemindersWrongViewModel

class RemindersWrongPage : BaseProgramsFragment(null) {
    private val viewModel by viewModels<RemindersWrongViewModel>()

    override fun getViewModel(): AbstractProgramsViewModel = viewModel

    override fun createAdapter(): ProgramAdapterBase {
        return DateHeaderAdapter(
            requireContext(),
            eventListener = RemindersWrongCallback(this, 1),
            eventListener2 = RemindersWrongCallback(this, 2),
            { },
            true
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tying the observer to viewLifecycleOwner removes it when the view is destroyed, not when
        // the fragment is, so a recreated view doesn't get a second observer.
        mainViewModel.lastUpdateTimeLive.observe(viewLifecycleOwner, RemindersWrongCallback(this, 0))
    }

    override fun isPersonPrograms(): Boolean = true
}
