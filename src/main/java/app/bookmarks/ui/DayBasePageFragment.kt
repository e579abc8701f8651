/*
 * Base for a day page that lists programs per channel. New channel lists, filter triggers and
 * bookmark events from the shared main view model each cause a reload through the page controller.
 * The view model's state feeds the list through an observer, and progress callbacks drive a label
 * and an indicator. Subclasses supply the controller through getPageController, and its load job
 * is cancelled when the view is destroyed.
 */
package app.bookmarks.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.channels.ToggleAction
import app.details.FunctionObserver
import app.drag.ItemDragHelper
import app.programs.BaseProgramsFragment
import app.programs.FragmentCallback
import app.programs.ProgramsUpdate
import app.programs.ReminderStatus
import app.ui.adapters.ChannelListAdapter
import app.ui.adapters.ProgramAdapterBase
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.zalnotix.tvguide.TVGuideApplication
import com.google.android.material.progressindicator.LinearProgressIndicator
import kotlinx.coroutines.launch
import obvirel.TVGuide.R
import kotlin.math.max

abstract class DayBasePageFragment :
    BaseProgramsFragment(R.layout.fragment_day_base_page) {

    /**
     * These are bound in onViewCreated, so onProgressUpdate must not run before then, or the
     * lateinit access throws.
     */
    private lateinit var progressLabel: TextView
    private lateinit var progressIndicator: LinearProgressIndicator

    abstract fun getPageController(): FilterViewModel

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancel a load that is still running
        with(getPageController()) {
            loadJob?.cancel(null)
            loadJob = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressLabel = view.findViewById(R.id.page_progress_label)
        progressIndicator = view.findViewById(R.id.page_progress_indicator)

        getViewModel().state.observe(viewLifecycleOwner, FunctionObserver(FragmentCallback(this, 0), 0))
        // The current set's channels are the page's rows: each new list replaces them and reloads.
        mainViewModel.channelLiveData.observe(viewLifecycleOwner) { channels ->
            getPageController().items.clear()
            getPageController().items.addAll(channels)
            loadPrograms(null)
        }
        // A saved filter (or a finished download) sets filterTrigger: every day page loads again.
        mainViewModel.filterTrigger.observe(viewLifecycleOwner) { loadPrograms(null) }

        // Collection is cancelled when the view drops below RESUMED and restarts when it returns.
        // An IllegalStateException ends the loop without crashing.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    mainViewModel.bookmarkEvents.collect {
                        reloadPrograms()
                    }
                }
            }
            catch (ignored: IllegalStateException) { }
        }
    }

    override fun createAdapter(): ProgramAdapterBase {
        // The three ActionHandler callbacks use codes 0, 1 and 2: show details, open program and
        // open channel.
        return ChannelListAdapter(
            requireContext(),
            mainViewModel.userPrefs,
            ActionHandler(this, 0),
            ActionHandler(this, 1),
            ActionHandler(this, 2),
            ItemDragHelper(4, this),
        )
    }

    /**
     * Reloads the page first, then asks the application's program updater for a refresh. trySend
     * does not suspend and simply fails if the channel cannot take the request.
     */
    override fun reloadPrograms() {
        loadPrograms(null)
        (requireActivity().application as TVGuideApplication).programUpdater.updateRequests.trySend(ToggleAction(true, false, null))
    }

    override fun updateEmptyView(newData: ProgramsUpdate) {
        super.updateEmptyView(newData)
        // Only the two not-found statuses change the text. Any other status returns early and
        // keeps what super set.
        emptyTextView.setText(
            when (newData.status) {
                ReminderStatus.NOT_FOUND_FILTERED -> R.string.empty_filtered
                ReminderStatus.NOT_FOUND -> R.string.empty_today
                else -> return
            }
        )
    }

    /**
     * Null hides both views. A negative value shows only the label and leaves the indicator as it
     * was. Otherwise the bar is shown with at least 5, so 2 displays as 5 and 40 as 40.
     */
    override fun onProgressUpdate(progress: Int?) {
        if (progress == null) {
            progressLabel.isInvisible = true
            progressIndicator.isInvisible = true
        }
        else {
            progressLabel.isVisible = true
            if (progress < 0) return
            progressIndicator.isVisible = true
            progressIndicator.progress = max(progress, 5)
        }
    }
}
