/*
 * Applies one state value to the activity's UI, with taskIndex choosing how it is read. Index 0
 * treats the state as a download event and updates the progress views and the refresh tag. Any
 * other index treats it as a PermissionState and sets the settings badge. The state is cast
 * without a check, so a mismatched index and type throws ClassCastException.
 */
package app.di

import androidx.lifecycle.lifecycleScope
import app.channels.DownloadCompleted
import app.channels.SealedEvent
import app.channels.ProgressEvent
import app.channels.SealedEventA
import app.channels.SealedEventB
import app.settings.PermissionState
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.zalnotix.tvguide.MainActivity
import java.util.UUID
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

class DownloadStateHandler(
    private val taskIndex: Int,
    private val state: Any,
    private val activity: MainActivity
) {
    suspend fun run() {
        when (taskIndex) {
            0 -> handleDownload(state as SealedEvent)
            else -> handlePermission(state as PermissionState)
        }
    }

    private fun handleDownload(state: SealedEvent) {
        when (state) {
            is ProgressEvent -> {
                activity.progressTextView.setText(R.string.program_downloading)
                activity.progress.setProgress(state.progress)
                activity.progressLayout.isVisible = true
            }

            is SealedEventA -> {
                // A new random UUID differs from the previous tag, so the value always changes and
                // observers of tagRefresh see an update.
                activity.viewModel.tagRefresh.value = UUID.randomUUID().toString()
            }

            is DownloadCompleted -> {
                activity.progressTextView.setText(R.string.program_downloading_complete)
                activity.progress.setProgress(100)
                activity.viewModel.tagRefresh.value = UUID.randomUUID().toString()
                // The startup coroutine runs in the activity's lifecycle scope, so it is cancelled
                // when the activity is destroyed.
                activity.lifecycleScope.launch { StartupCoroutine(activity, 0).run() }
            }

            is SealedEventB -> {
                // isInvisible hides the layout but keeps its space, so the surrounding views do
                // not shift.
                activity.progressLayout.isInvisible = true
            }
        }

    }

    private fun handlePermission(state: PermissionState) {
        // The third and fourth states show the settings badge, all others remove it
        val ordinal = state.ordinal
        if (ordinal != 2 && ordinal != 3) {
            activity.navigationBar?.removeBadge(R.id.settings_page)
        } else {
            // getOrCreateBadge reuses an existing badge, so repeated calls do not stack badges.
            activity.navigationBar?.getOrCreateBadge(R.id.settings_page)?.isVisible = true
        }
    }
}
