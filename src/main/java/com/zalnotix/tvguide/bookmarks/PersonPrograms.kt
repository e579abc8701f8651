/*
 * Shows one person's programs inside a details screen. The view model gets the person name from
 * the enclosing fragment's "personName" argument and a channel value once the view exists, and
 * loading runs applyFilter with no saved filter.
 */
package com.zalnotix.tvguide.bookmarks

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import app.details.DetailsMainFragment
import app.program.Program
import programs.AbstractProgramsViewModel
import app.programs.BaseProgramsFragment
import programs.PersonProgramsViewModel

class PersonPrograms : BaseProgramsFragment(null) {
    private val viewModel by viewModels<PersonProgramsViewModel>()

    override fun getViewModel(): AbstractProgramsViewModel = viewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The person name is passed in the arguments of the enclosing fragment
        viewModel.personName = parentFragment?.arguments?.getString("personName")

        // The channel value is read once here and not observed, so later channel changes don't
        // reach this view model.
        viewModel.tvProgramme = mainViewModel.channelLiveData.value
    }

    override fun onPrepareLoad() {
        viewModel.applyFilter(savedFilter = null)
    }

    /**
     * If the grandparent isn't a DetailsMainFragment, the as? cast yields null and the tap does
     * nothing.
     */
    override fun showDetails(prog: Program) {
        (parentFragment?.parentFragment as? DetailsMainFragment)?.showProgramDetails(prog)
    }
}
