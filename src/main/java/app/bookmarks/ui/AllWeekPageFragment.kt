package app.bookmarks.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.channels.DispatchLambda2
import app.channels.ToggleAction
import app.details.ObserverWrapper
import app.program.ChannelKey
import app.program.ChannelProgram
import app.program.Program
import app.programs.ProgramsOldFragment
import app.programs.ProgramsUpdate
import com.zalnotix.tvguide.bookmarks.pages.AllWeekViewPager
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

class AllWeekPageFragment : ProgramsOldFragment(null) {
    private var versionId : String? = null
    private val pageViewModel: ProgramListViewModel by viewModels()
    private var selectedPage: ChannelProgram? = null
    override val viewModel: ProgramListViewModel get() = pageViewModel

    override fun onResume() {
        super.onResume()
        // The page is looked up again because the parent's list may hold a different channel at
        // this position after it changes.
        selectedPage = findSelectedPage()
        viewModel.setFilter(selectedPage)
        // Programs load only when none are present, so returning to a page keeps its existing
        // data.
        if ((viewModel.data.value)?.programs.isNullOrEmpty())
            loadPrograms(null)
    }

    override fun onPause() {
        super.onPause()
        // An unfinished load is cancelled on pause. onResume starts it again if nothing was
        // loaded.
        viewModel.loadJob?.cancel()
        viewModel.loadJob = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("versionId", versionId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores the value that onSaveInstanceState stored under "versionId".
        versionId = savedInstanceState?.getString("versionId")
        selectedPage = findSelectedPage()
        viewModel.setFilter(selectedPage)
        // Launched in the view's scope, so collection ends when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { collectWhenResumed() }
        viewModel.programData.observe(viewLifecycleOwner, ObserverWrapper(DispatchLambda2(26, this), 15))
    }

    override fun applyFilter(reminders: List<Program>): List<Program> {
        // Keeps programs whose title equals the page's bothId(). With no selected page, titles are
        // compared against null.
        return reminders.filter { it.title == selectedPage?.bothId() }
    }

    override fun reloadPrograms() {
        super.reloadPrograms()
        binding.emptyTextView.setText(R.string.please_wait)
        selectedPage?.let {
            mainViewModel.recordEvent(ChannelKey(it.channelId, it.isSelected))
        }
        mainViewModel.channelsUpdater.second.c(ToggleAction(true, false, null))
    }

    override fun updateEmptyView(newData: ProgramsUpdate) {
        super.updateEmptyView(newData)
        when (newData.header) {
            ProgramsUpdate.Status.HeaderFiltered ->
                binding.emptyTextView.setText(R.string.empty_filtered)
            ProgramsUpdate.Status.HeaderAllWeek ->
                binding.emptyTextView.setText(R.string.empty_allweek)
        }
    }

    fun readPosition(): Int? = arguments?.getInt("position")

    private fun findSelectedPage(): ChannelProgram? {
        // Null only when arguments are absent, since getInt reads a missing key as 0. A position
        // out of range also gives null.
        val position = readPosition() ?: return null
        val pager = parentFragment as? AllWeekViewPager ?: return null
        return pager.adapter.pages.getOrNull(position)
    }
}
