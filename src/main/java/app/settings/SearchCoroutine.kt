/*
 * Feeds search results into the Search screen and restarts collection each time its view reaches
 * STARTED.
 */
package app.settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.zalnotix.tvguide.bookmarks.main.Search
import kotlinx.coroutines.flow.collectLatest

suspend fun Search.collectSearchResults() {
    // collectLatest cancels unfinished filtering when a newer value arrives; a null value only
    // sets the progress count to 6.
    viewModel.searchFlow.collectLatest { updates ->
        if (updates == null) {
            setProgressCount(6)
            return@collectLatest
        }
        setProgressCount(3)
        displayState.setEmpty(false)
        val filteredUpdates = applyFilters(updates)
        setProgressCount(2)
        handleViewModelUpdates(displayListCreator.createDisplayUpdates(filteredUpdates))
    }
}

suspend fun Search.collectWhileStarted() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectSearchResults()
    }
}
