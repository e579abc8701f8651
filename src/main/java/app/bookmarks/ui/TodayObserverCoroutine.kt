/*
 * Observes the page's channelNames. Stage 0 collects with collectLatest through todayCollector.
 * Any other stage starts a stage-0 observer each time the view lifecycle reaches STARTED, and that
 * observer is cancelled when the lifecycle drops below STARTED.
 */
package app.bookmarks.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.filter.channelNames
import com.zalnotix.tvguide.bookmarks.pages.Today
import kotlinx.coroutines.flow.collectLatest

class TodayObserverCoroutine(
    val today: Today,
    val captureStage: Int
) {
    suspend fun observe() {
        val viewModelFlow = today.viewModel

        when (captureStage) {
            0 -> {
                viewModelFlow
                    .channelNames
                    .collectLatest(todayCollector(today, 5))
            }
            else -> {
                val viewLifecycleOwner = today.viewLifecycleOwner
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    TodayObserverCoroutine(today, 0).observe()
                }
            }
        }
    }
}
