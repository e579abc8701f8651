/*
 * Shows program search results in the bookmark search UI supplied by BookmarkSearchFragment. Once
 * the activity exists, it takes a fragment-scoped ProgramSearchViewModel and gives it the host's
 * work paths. It then sends the results, status and progress LiveData into the base class's list,
 * status and progress views. It also watches the activity-scoped bookmarks and reruns the search
 * with MainActivity's query when they change. The host must implement WorkPathHolder and be a
 * MainActivity, or the casts throw.
 */
package obvirel.TVGuide

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider

import common.WorkPathHolder

import java.util.ArrayList

import vm.BookmarksViewModel
import vm.ProgramSearchViewModel

class BookmarkFindProgramsFragment : BookmarkSearchFragment() {

    companion object {
        fun newInstance(): BookmarkFindProgramsFragment {
            return BookmarkFindProgramsFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val factory = ViewModelProvider(this).get(ProgramSearchViewModel::class.java)
        viewModel = factory

        viewModel.setWorkPaths((activity as WorkPathHolder).workPaths)
        viewModel.searchResults.observe(viewLifecycleOwner) {
            onProgramsFound(it)
        }
        viewModel.searchStatus.observe(viewLifecycleOwner) {
            onResultCountChanged(it)
        }
        (viewModel as ProgramSearchViewModel).progress.observe(viewLifecycleOwner, ::onProgressChanged)

        // This view model is scoped to the activity, so bookmark changes from anything else in the
        // same activity that uses BookmarksViewModel reach this fragment.
        ViewModelProvider(requireActivity()).get(BookmarksViewModel::class.java).bookmarks.observe(viewLifecycleOwner, ::onBookmarksChanged)
    }

    private fun onProgramsFound(list: ArrayList<*>) {
        updateData(list)
    }

    private fun onResultCountChanged(result: Int) {
        updateStatus(result)
    }

    private fun onProgressChanged(result: Int) {
        // Values 0 and 100 hide the bar, while 40 shows it at 40. The ongoing-search text appears
        // only while progress is below 100 and no results have arrived yet.
        progressBar.visibility = if (result in 1..99) View.VISIBLE else View.GONE
        progressBar.progress = result
        if (result < 100 && adapter.items.isEmpty()) {
            statusText.setText(R.string.search_is_ongoing)
            statusText.visibility = View.VISIBLE
        } else statusText.visibility = View.GONE
    }

    private fun onBookmarksChanged(result: List<*>) {
        (viewModel as ProgramSearchViewModel).setBookmarks(result)
        // The bookmarks are stored even when the fragment is stopped, but the search reruns only
        // while it is at least STARTED.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            (viewModel as ProgramSearchViewModel).search((activity as MainActivity).getSearchQuery())
        }
    }

    fun search(searchString: String) {
        // Calls made before isReady() returns true are dropped, not queued.
        if (isReady())
            (viewModel as ProgramSearchViewModel).search(searchString)
    }

    override fun showStatusMessage() {
        // Status -3 gets the program-specific not-found text, and every other status uses the base
        // class's message.
        if (status == -3) {
            statusText.setText(R.string.program_for_search_not_found)
            statusText.visibility = View.VISIBLE
        } else super.showStatusMessage()
    }
}
