/*
 * Shows one pager page of programs for a time range given by the newInstance arguments. Each
 * channel list emission from the activity-scoped ChannelViewModel starts loadPrograms with the
 * stored start, end and count. The page then activates its view model only if it is the pager's
 * current page, and deactivates it otherwise. Items and position from the fragment-scoped
 * ProgramTodayViewModel are pushed into the adapter and the inherited position handling.
 */
package obvirel.TVGuide

import adapters.MessageDialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import ui.ChannelActionListener
import ui.PagerHost
import ui.ReaderPageHost
import ui.WorkPathHolder
import viewmodels.ChannelViewModel
import viewmodels.ProgramTodayViewModel

class BookmarkTodayItemFragment : BookmarkItemTaskFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.program_one_day_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity as AppCompatActivity
        adapter = MessageDialog(activity)
        setupViews(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this)[ProgramTodayViewModel::class.java]
        val activity = activity as WorkPathHolder
        viewModel.setWorkPath(activity.workPath)
        viewModel.getItems().observe(
            viewLifecycleOwner,
            Observer { programs -> updateItems(programs) })
        viewModel.getPosition().observe(viewLifecycleOwner,
            Observer { position -> onPositionChanged(position) })
        val channelViewModel = ViewModelProvider(requireActivity())[ChannelViewModel::class.java]
        // Fires on each channel list change, so every emission reloads this page's programs; if
        // the parent is not a PagerHost, the reload still happens but the activation check is
        // skipped.
        channelViewModel.getChannelItems().observe(viewLifecycleOwner, Observer { channels ->
            (viewModel as ProgramTodayViewModel).loadPrograms(
                channels, requireArguments().getLong("start"),
                requireArguments().getLong("end"), requireArguments().getInt("count")
            )
            val parent = parentFragment as? PagerHost ?: return@Observer
            refreshIfSelected(parent.viewPager.currentItem)
        })
    }

    /**
     * Here the reader task only re-runs the activation check for the host's current page; nothing
     * happens if the parent is not a ReaderPageHost.
     */
    override fun startReaderTask() {
        (parentFragment as? ReaderPageHost)?.let { refreshIfSelected(it.currentPage) }
    }

    override fun onPageChanged(position: Int) {
        // Handler() binds to the current thread's Looper; the channel selection is reported 250 ms
        // later, and only if the activity implements ChannelActionListener.
        Handler().postDelayed({
            (activity as? ChannelActionListener)?.onChannelSelected(position)
        }, 250L)
    }

    fun refreshIfSelected(position: Int) {
        // Below STARTED nothing changes; otherwise a page created with position 2 activates when
        // given 2 and deactivates for any other value.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            if (requireArguments().getInt("position") == position)
                viewModel.activate()
            else
                viewModel.deactivate()
    }

    override fun onChannelNumber(position: Int) {
        (activity as? TVRemoteActivity)?.sendChannelNumber(position)
    }

    private fun updateItems(newItems: ArrayList<ProgramItem>?) {
        // The row count is read before clearing so the removal notice covers the old rows; the
        // list is then fully replaced without a diff, and a null list throws at the !! assertion.
        val position = adapter.itemCount
        adapter.programData.clear()
        adapter.notifyItemRangeRemoved(0, position)
        adapter.programData.addAll(newItems!!)
        adapter.notifyItemRangeInserted(0, newItems.size)
    }

    private fun onPositionChanged(position: Int) = updatePosition(position)

    companion object {
        fun newInstance(
            pos: Int,
            date: Long,
            maxDate: Long,
            count: Int
        ): BookmarkTodayItemFragment {
            // These keys must match the ones read in onActivityCreated and refreshIfSelected.
            val data = Bundle().apply {
                putInt("position", pos)
                putLong("start", date)
                putLong("end", maxDate)
                putInt("count", count)
            }
            return BookmarkTodayItemFragment().apply { arguments = data }
        }
    }
}
