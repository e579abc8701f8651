package channels.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.DatabaseExecutor
import app.channels.RepealLambda
import app.channels.TaskLambda
import app.permission.AppUtils
import com.zalnotix.tvguide.bookmarks.main.channels.Channels
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

class ChannelsDataLoader(
    private val channels: Channels,
    private val mode: Int
) {
    suspend fun load() {
        when (mode) {
            0 -> {
                // collectLatest drops work on an older state as soon as a newer one arrives.
                val repealLambda = RepealLambda(channels, null, 14)
                channels.channelsViewModelDelegate.value.state.collectLatest(repealLambda)
            }
            1 -> {
                val lifecycleOwner = channels.viewLifecycleOwner
                // Collection starts on each STARTED and is cancelled when the lifecycle drops
                // below it.
                lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    ChannelsDataLoader(channels, 0).load()
                }
            }
            2 -> {
                val lifecycleOwner = channels.viewLifecycleOwner
                val taskLambda = TaskLambda(channels, null, 9)
                lifecycleOwner.repeatOnLifecycle(
                    Lifecycle.State.STARTED,
                    taskLambda
                )
            }
            else -> {
                // Reads a single snapshot of the stored preferences; later changes are not
                // observed here.
                val appUtils = AppUtils.getDataStore(channels.requireContext())
                val data = appUtils.data.first()
                val queryValue = data.get(DatabaseExecutor.stringKey("channels_page"))
                // The fallback "0" matches the plain-list check in ChannelsLayoutUpdater.
                channels.searchQuery = queryValue ?: "0"
                val showHiddenValue = data.get(DatabaseExecutor.booleanKey("cnlhdnmr"))
                channels.showHidden = showHiddenValue ?: false
            }
        }
    }
}
