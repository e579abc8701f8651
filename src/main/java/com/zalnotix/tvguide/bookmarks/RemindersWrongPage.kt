package com.zalnotix.tvguide.bookmarks

import android.os.Bundle
import android.view.View
import app.ui.adapters.DateHeaderAdapter
import app.ui.adapters.ProgramAdapterBase
import androidx.fragment.app.viewModels
import programs.AbstractProgramsViewModel
import app.programs.BaseProgramsFragment
import programs.RemindersWrongViewModel

class RemindersWrongPage : BaseProgramsFragment(null) {
    private val viewModel by viewModels<RemindersWrongViewModel>()

    override fun getViewModel(): AbstractProgramsViewModel = viewModel

    override fun createAdapter(): ProgramAdapterBase {
        // Both click handlers do nothing, so items on this page cannot be opened or acted on.
        return DateHeaderAdapter(
            requireContext(),
            eventListener = { Unit },
            eventListener2 = { Unit },
            { },
            true
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainViewModel.lastUpdateTimeLive.observe(viewLifecycleOwner) {
        }
    }

    override fun isPersonPrograms(): Boolean = true
}
