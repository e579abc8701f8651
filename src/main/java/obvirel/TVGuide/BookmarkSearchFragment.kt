/*
 * Abstract base for bookmark search lists. It inflates the search layout, installs a
 * ProgramAdapterSearch, and replaces adapter data through DiffUtil in updateData. Sticky headers
 * are refreshed half a second after item animations finish. Clicks for two specific bookmark ids
 * open a details view for the single tapped program, and reader start and stop callbacks are
 * forwarded to the inherited reader task methods.
 */
package obvirel.TVGuide

import adapters.ProgramAdapterSearch
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.ProgramDiffCallback
import ui.ReaderListener
import ui.WorkPathAttachable

abstract class BookmarkSearchFragment : BookmarkItemTaskFragment(), ReaderListener, WorkPathAttachable {
    protected lateinit var stickyRecyclerView: StickyRecyclerView
    protected lateinit var progressBar: ContentLoadingProgressBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bookmark_find_tags_item_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity as AppCompatActivity
        adapter = ProgramAdapterSearch(activity)
        stickyRecyclerView = view.findViewById(R.id.stickyRecyclerView)
        progressBar = view.findViewById(R.id.loadingProgressBar)
        // setupViews runs only after the adapter and both views are assigned, and before
        // attachWorkPath.
        setupViews(view)
        attachWorkPath(requireActivity(), view)
    }

    override fun onItemClick(position: Int) {
        // For these two ids the tapped program alone is wrapped in LiveData and shown as details
        // entry 0, and only when the host is a RemindersActivityBase; other ids use the inherited
        // click handling.
        if (bookmarkId == -5 || bookmarkId == -10) {
            val programs = MutableLiveData(arrayListOf(adapter.programData[position]))
            detailsViewModel.setPrograms(programs)
            val activity = activity
            if (activity is RemindersActivityBase)
                activity.showDetailsFragment(0)
        } else super.onItemClick(position)
    }

    fun updateData(newData: ArrayList<ProgramItem>) {
        // The diff is computed before the clear because the callback reads the adapter's own list;
        // headers are then refreshed through scheduleReload once no item animation is running.
        val diffResult = DiffUtil.calculateDiff(
            ProgramDiffCallback(adapter.programData, newData)
        )
        adapter.programData.clear()
        adapter.programData.addAll(newData)
        diffResult.dispatchUpdatesTo(adapter)
        val animator = adapter.recyclerView.itemAnimator
        animator?.isRunning { scheduleReload() }
    }

    private fun scheduleReload() {
        lifecycleScope.launch {
            delay(500) // подожди завершения анимации
            stickyRecyclerView.refresh() // теперь обновляем шапки
        }
    }

    override fun onReaderStart() {
        startReaderTask()
    }

    override fun onReaderStop() {
        stopReaderTask()
    }
}
