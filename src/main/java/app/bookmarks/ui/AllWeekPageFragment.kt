/*
 * Shows one page of the all-week pager. It finds its channel entry from the position argument and
 * the parent pager's adapter, and keeps only programs matching that entry. It reloads on resume
 * when no programs are held, and whenever the main view model's filter trigger fires. onPause
 * cancels the view model's load job, and both onViewCreated and onResume resolve the selected page
 * again so the filter follows the adapter's current list. versionId is kept across recreation
 * through the saved-state bundle.
 */
package app.bookmarks.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.channels.DispatchLambda2
import app.channels.SourceHolder
import app.channels.ToggleAction
import app.programs.ReminderStatus
import com.zalnotix.tvguide.TVGuideApplication
import app.details.FunctionObserver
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
    var selectedPage: ChannelProgram? = null
    /**
     * Private alias of pageViewModel. The JvmName stops its generated getter from clashing with
     * the getViewModel() override on the JVM.
     */
    @get:JvmName("pageViewModelValue") private val viewModel: ProgramListViewModel get() = pageViewModel
    override fun getViewModel() = pageViewModel

    override fun onResume() {
        super.onResume()
        selectedPage = findSelectedPage()
        viewModel.setFilter(selectedPage)
        // Covers both null data and an empty list, so a page that already holds programs is not
        // reloaded on each resume.
        if ((viewModel.data.value)?.programs.isNullOrEmpty())
            loadPrograms(null)
    }

    override fun onPause() {
        super.onPause()
        // Clearing the reference after cancelling leaves the view model holding no finished job.
        viewModel.loadJob?.cancel()
        viewModel.loadJob = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("versionId", versionId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null on first creation. It is restored before the page is resolved.
        versionId = savedInstanceState?.getString("versionId")
        selectedPage = findSelectedPage()
        viewModel.setFilter(selectedPage)
        // The coroutine lives in the view's scope and ends when the view is destroyed, while the
        // collection inside it runs only in the resumed state.
        viewLifecycleOwner.lifecycleScope.launch { collectWhenResumed() }
        viewModel.programData.observe(viewLifecycleOwner, FunctionObserver(DispatchLambda2(26, this), 15))
        // A saved filter (or a finished download) sets filterTrigger: the page loads again.
        mainViewModel.filterTrigger.observe(viewLifecycleOwner) { loadPrograms(null) }
    }

    override fun applyFilter(reminders: List<Program>): List<Program> {
        // With no selected page, bothId() is not called and each title is compared with null.
        return reminders.filter { it.title == selectedPage?.bothId() }
    }

    override fun reloadPrograms() {
        super.reloadPrograms()
        emptyTextView.setText(R.string.please_wait)
        selectedPage?.let {
            // trySend never suspends. Its result is not checked, so a request the channel cannot
            // take is not delivered.
            application().programUpdater.updateRequests.trySend(SourceHolder(ChannelKey(it.id, it.timeShift)))
        }
        application().programUpdater.updateRequests.trySend(ToggleAction(true, false, null))
    }

    override fun updateEmptyView(newData: ProgramsUpdate) {
        super.updateEmptyView(newData)
        // Runs after the base update, so these two statuses override the text it set; any other
        // status leaves that text as it is.
        when (newData.status) {
            ReminderStatus.NOT_FOUND_FILTERED ->
                emptyTextView.setText(R.string.empty_filtered)
            ReminderStatus.NOT_FOUND ->
                emptyTextView.setText(R.string.empty_allweek)
            else -> Unit
        }
    }

    /**
     * Null when the fragment has no arguments. Bundle.getInt returns 0 when the key is absent.
     */
    fun readPosition(): Int? = arguments?.getInt("position")

    /** Reloads this page and scrolls to its position once loaded (ActionSuspendLambda 15). */
    fun scrollToSelectedPage(extra: Map<Any?, Any>) {
        needToScroll = true
        // Keys become strings through toString(), so a null key becomes "null". If two keys give
        // the same string, the later entry wins.
        loadPrograms(extra.mapKeys { it.key.toString() })
    }

    private fun application() = requireActivity().application as TVGuideApplication

    fun findSelectedPage(): ChannelProgram? {
        // Null when there is no position argument, the parent is not an AllWeekViewPager, or the
        // position is outside the adapter's list.
        val position = readPosition() ?: return null
        val pager = parentFragment as? AllWeekViewPager ?: return null
        return pager.adapter.pages.getOrNull(position)
    }
}
