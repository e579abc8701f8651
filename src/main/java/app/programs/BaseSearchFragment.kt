/*
 * Base for program search screens: once the view exists it reads the search name and channel uuid
 * from the parent fragment's arguments, gives the name to its SearchViewModel2 and passes the uuid
 * to the subclass's loadChannel.
 */
package app.programs

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import app.details.DetailsMainFragment
import app.program.Program
import obvirel.TVGuide.R

abstract class BaseSearchFragment : ProgramsOldFragment(null) {

    private val viewModel: SearchViewModel2 by viewModels()

    override fun getViewModel(): ProgramsViewModel = viewModel

    override fun isPersonPrograms(): Boolean =
        true

    override fun onPrepareLoad() {
        viewModel.loadData(null)
    }

    abstract fun loadChannel(channelUuid: String?)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyTextView.setText(R.string.repeat_programs_not_found)


        val search = parentFragment?.arguments?.getString("nameForSearch")
        val channelUuid = parentFragment?.arguments?.getString("channelUUID")
        viewModel.searchName = search
        loadChannel(channelUuid)
    }

    /**
     * Details open only when the grandparent fragment is a DetailsMainFragment; otherwise nothing
     * happens.
     */
    override fun showDetails(prog: Program) {
        val details = parentFragment?.parentFragment as? DetailsMainFragment
        details?.showProgramDetails(prog)
    }
}
