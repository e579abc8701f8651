/*
 * Shows the reminder list in a sticky-header recycler view and keeps it in step with three
 * LiveData sources. Reminders from a fragment-scoped RemindersViewModel are diffed into the
 * adapter, and the list then scrolls according to how the size and the first item's favorite flag
 * changed. A progress stream drives the loading bar. Program changes from an activity-scoped
 * SharedProgramViewModel are patched into rows and sent back to the view model. Swipe-to-refresh
 * and resetAndReload both reload through loadPrograms, and the applyOld flag they pass survives
 * recreation through the saved state bundle.
 */
package obvirel.TVGuide

import adapters.ProgramAdapterReminder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.ProgramListFragment
import ui.ProgramWrongDialog
import ui.ReminderDiffCallback
import ui.WorkPathHolder
import viewmodels.RemindersViewModel
import viewmodels.SharedProgramViewModel

class BookmarkRemindersFragment : ProgramListFragment() {
    override lateinit var viewModel: RemindersViewModel
    private lateinit var stickyRecyclerView: StickyRecyclerView
    private lateinit var progressBar: ContentLoadingProgressBar
    /**
     * Passed as the first loadPrograms argument; swipe-to-refresh flips it and resetAndReload
     * clears it.
     */
    private var applyOld = false
    /**
     * Set by resetAndReload for the next non-null reminder emission only; it goes into the diff
     * callback and forces a scroll to the top when the size is unchanged, and is then cleared.
     */
    private var isFullRefresh = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bookmark_reminders_item_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null)
            // Restores the flag written under the same key in onSaveInstanceState, so a recreated
            // fragment keeps loading with the same setting.
            applyOld = savedInstanceState.getBoolean("isApplyOld")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isApplyOld", applyOld)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = activity as AppCompatActivity
        // The long-click handler opens one ProgramWrongDialog for the pressed row. It does nothing
        // if a dialog with that tag is already attached or the lifecycle is below STARTED, so
        // repeated presses cannot stack dialogs.
        adapter = ProgramAdapterReminder(activity)
        (adapter as ProgramAdapterReminder).setOnProgramLongClick { programIndex ->
            if (childFragmentManager.findFragmentByTag("ProgramWrongDialog") == null &&
                lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
            ) {
                val program = adapter.programData[programIndex]
                ProgramWrongDialog.newInstance(program)
                    .show(childFragmentManager, "ProgramWrongDialog")
            }
        }
        stickyRecyclerView = view.findViewById(R.id.stickyRecyclerView)
        // Reads plusButtonColor from the activity theme for the refresh spinner; if the attribute
        // is missing, getColor falls back to 0, and the TypedArray must be recycled once read.
        val ta = requireActivity().theme.obtainStyledAttributes(
            intArrayOf(R.attr.plusButtonColor)
        )
        val plusButtonColor = ta.getColor(0, 0)
        ta.recycle()
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setColorSchemeColors(plusButtonColor)
        swipeRefreshLayout.setOnRefreshListener {
            // Each pull toggles applyOld and reloads; the spinner is hidden at once because
            // loading is shown by progressBar instead.
            applyOld = !applyOld
            swipeRefreshLayout.isRefreshing = false
            viewModel.loadPrograms(applyOld, false)
        }
        progressBar = view.findViewById(R.id.loadingProgressBar)
        setupViews(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same view model and its loaded reminders outlive
        // configuration changes.
        viewModel =
            ViewModelProvider(this)[RemindersViewModel::class.java]
        val activity = activity as WorkPathHolder
        viewModel.setWorkPath(activity.workPath)
        viewModel.getReminders().observe(
            viewLifecycleOwner,
            Observer { programs: ArrayList<ProgramItem>? ->
                if (programs != null) {
                    val sizeNew = programs.size
                    val sizeOld = adapter.programData.size
                    // First-item favorite flags are captured before the adapter list is replaced;
                    // an empty list gives null, which counts as different from false.
                    val firstNew = programs.getOrNull(0)?.isFavorite
                    val firstOld = adapter.programData.getOrNull(0)?.isFavorite
                    // The diff runs synchronously against adapter.programData, the same list
                    // object that is cleared next, so it must be computed before the clear.
                    val diffResult = DiffUtil.calculateDiff(
                        ReminderDiffCallback(adapter.programData, programs, isFullRefresh)
                    )
                    adapter.programData.clear()
                    adapter.programData.addAll(programs)
                    diffResult.dispatchUpdatesTo(adapter)
                    val animator = adapter.recyclerView.itemAnimator
                    // isRunning calls the listener once no item animation is running, at once if
                    // none is, so sticky headers refresh only after the diff animations.
                    animator?.isRunning { scheduleStickyScroll() }
                    when {
                        // Growth scrolls near the first non-favorite item: favorites at 0 to 4 and
                        // a normal item at 5 give scrollTo(3). If the last item is a favorite, the
                        // list scrolls to its end.
                        sizeNew > sizeOld -> {
                            val lastNew = adapter.programData.lastOrNull()
                            if (lastNew?.isFavorite != true) {
                                var firstNormal = adapter.programData.indexOfFirst { !it.isFavorite }
                                if (firstNormal == -1) firstNormal = 0
                                stickyRecyclerView.scrollTo(firstNormal - 2)
                            } else {
                                stickyRecyclerView.scrollTo(adapter.programData.size)
                            }
                        }
                        sizeNew < sizeOld -> {
                            // Shrinking scrolls to the top only when the first item's favorite
                            // flag changed, for example when the last favorite was removed and the
                            // head went from true to false.
                            if (firstNew != firstOld) stickyRecyclerView.scrollTo(0)
                        }
                        sizeNew == sizeOld -> {
                            if (isFullRefresh) stickyRecyclerView.scrollTo(0)
                        }
                    }
                    isFullRefresh = false
                }
                // Runs for every emission, including null, so the empty message reflects whatever
                // the adapter currently holds.
                if (adapter.programData.isEmpty()) {
                    emptyView.setText(R.string.reminds_not_found)
                    emptyView.visibility = View.VISIBLE
                } else
                    emptyView.visibility = View.GONE
            })
        viewModel.getProgress().observe(viewLifecycleOwner, Observer { progress ->
            progressBar.progress = progress
            // Values 0 to 99 show the bar; 100 or anything outside that range hides it.
            progressBar.visibility = if (progress in 0..99) View.VISIBLE else View.GONE
        })
        // Scoped to the activity, so program edits made in other fragments of the same activity
        // arrive here.
        val eventsViewModel =
            ViewModelProvider(requireActivity())[SharedProgramViewModel::class.java]
        eventsViewModel.changes.observe(viewLifecycleOwner, Observer { changedPrograms ->
            val toRemove = ArrayList<ProgramItem>()
            val toRestore = ArrayList<ProgramItem>()
            changedPrograms?.forEach { updated ->
                val index = adapter.programData.indexOf(updated)
                if (index != -1) {
                    val existingProgram = adapter.programData[index]
                    existingProgram.repeatCount = updated.repeatCount
                    adapter.notifyItemChanged(index)
                    if (!existingProgram.isRepeated)
                        toRestore.add(updated)
                } else
                    if (updated.isRepeated)
                        toRemove.add(updated)
            }
            // The view model is called only when at least one of the two lists is non-empty.
            if (toRemove.isNotEmpty() || toRestore.isNotEmpty())
                viewModel.applyChanges(toRemove, toRestore)
        })
    }

    fun resetAndReload() {
        // The next emission is diffed as a full refresh and scrolled to the top, applyOld returns
        // to false, and loadPrograms gets true as its second argument.
        isFullRefresh = true
        applyOld = false
        viewModel.loadPrograms(applyOld, true)
    }

    private fun scheduleStickyScroll() {
        lifecycleScope.launch {
            delay(500) // подожди завершения анимации
            stickyRecyclerView.refresh() // теперь обновляем шапки
        }
    }
}
