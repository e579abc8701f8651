/*
 * While the view is at least started, collects the view model's channel names into an
 * AllWeekCollector in mode 4. Stopping the view cancels collection, and starting it again begins
 * anew.
 */
package app.bookmarks.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.filter.channelNames
import app.details.AllWeekCollector
import com.zalnotix.tvguide.bookmarks.pages.AllWeek
import kotlinx.coroutines.flow.collectLatest

suspend fun AllWeek.loadChannelNames() {
    viewModel.channelNames.collectLatest(AllWeekCollector(this, 4))
}

suspend fun AllWeek.loadWhenStarted() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { 
        loadChannelNames()
    }
}
