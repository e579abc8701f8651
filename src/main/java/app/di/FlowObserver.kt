/*
 * Collects one of the view model's boolean flows into a BooleanCollector. Indices 0 and 2 collect
 * channelNames and programNames directly for as long as the calling coroutine lives. Index 1 and
 * any other index run the same collection inside repeatOnLifecycle.
 */
package app.di

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.channels.MainViewModel
import com.zalnotix.tvguide.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.collectLatest

class FlowObserver(
    private val taskIndex: Int,
    private val source: MainViewModel,
    private val flag: Ref.BooleanRef,
    private val activity: MainActivity
) {
    suspend fun run() {
        when (taskIndex) {
            0 -> {
                source.channelNames.collectLatest(BooleanCollector(flag, activity, 0))
            }
            1 -> {
                // Collection stops when the activity drops below STARTED and restarts on return.
                // collectLatest cancels a pending collector call when a newer value arrives.
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    source.channelNames.collectLatest(BooleanCollector(flag, activity, 0))
                }
            }
            2 -> {
                source.programNames.collectLatest(BooleanCollector(flag, activity, 1))
            }
            else -> {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    source.programNames.collectLatest(BooleanCollector(flag, activity, 1))
                }
            }
        }
    }
}
