/*
 * Runs a tag search inside the bookmark search UI supplied by BookmarkSearchFragment, with the
 * same wiring as program search but with a ProgramFindTagsViewModel. Once the activity exists, the
 * fragment-scoped view model gets the host's work paths, and its results, status and progress feed
 * the base class's views. Changes to the activity-scoped bookmarks are passed to the view model
 * and restart the search while the fragment is started. showStatusMessage maps three tag-specific
 * status codes to their own texts.
 */
package obvirel.TVGuide

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider

import common.WorkPathHolder

import java.util.ArrayList

import vm.BookmarksViewModel
import vm.ProgramFindTagsViewModel

class BookmarkFindTagsFragment : BookmarkSearchFragment() {

    companion object {
        fun newInstance(): BookmarkFindTagsFragment {
            return BookmarkFindTagsFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val factory = ViewModelProvider(this).get(ProgramFindTagsViewModel::class.java)
        viewModel = factory

        // The host must implement WorkPathHolder, or this cast throws ClassCastException.
        val files = (activity as WorkPathHolder).workPaths
        viewModel.setWorkPaths(files)
        viewModel.searchResults.observe(viewLifecycleOwner) {
            onTagsFound(it)
        }
        viewModel.searchStatus.observe(viewLifecycleOwner) {
            onResultCountChanged(it)
        }
        (viewModel as ProgramFindTagsViewModel).progress.observe(viewLifecycleOwner, ::onProgressChanged)

        ViewModelProvider(requireActivity()).get(BookmarksViewModel::class.java).bookmarks.observe(viewLifecycleOwner,
            ::onBookmarksChanged)
    }

    private fun onTagsFound(list: ArrayList<*>) {
        updateData(list)
    }

    private fun onResultCountChanged(result: Int) {
        updateStatus(result)
    }

    private fun onProgressChanged(result: Int) {
        // The bar shows only for progress from 1 to 99, and the ongoing-search text shows while
        // progress is below 100 and the list is still empty.
        progressBar.visibility = if (result in 1..99) View.VISIBLE else View.GONE
        progressBar.progress = result
        if (result < 100 && adapter.items.isEmpty()) {
            statusText.setText(R.string.search_is_ongoing)
            statusText.visibility = View.VISIBLE
        } else statusText.visibility = View.GONE
    }

    private fun onBookmarksChanged(result: List<*>) {
        (viewModel as ProgramFindTagsViewModel).setBookmarks(result)
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            // This calls restartSearch rather than reading a query from the activity, so nothing
            // here requires the host to be MainActivity.
            viewModel.restartSearch()
    }

    override fun showStatusMessage() {
        // Statuses -6, -3 and -4 get their own tag-search texts, and any other value falls through
        // to the base message.
        when (status) {
            -6 -> {
                statusText.setText(R.string.channels_for_tags_not_found)
                statusText.visibility = View.VISIBLE
            }
            -3 -> {
                statusText.setText(R.string.program_for_tags_not_found)
                statusText.visibility = View.VISIBLE
            }
            -4 -> {
                statusText.setText(R.string.tags_not_found)
                statusText.visibility = View.VISIBLE
            }
            else -> super.showStatusMessage()
        }
    }
}
