/*
 * Runs one of three SubscriptionFragment coroutines. Kind 0 hides the refresh indicator after 500
 * ms, kind 1 collects viewModel.updates for as long as it runs, and any other kind collects them
 * only while the view is started.
 */
package app.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.channels.ActionSuspendLambda
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

// Coroutine bodies of SubscriptionFragment; kind selects which one runs.
suspend fun driveRefreshCoroutine(kind: Int, owner: SubscriptionFragment) {
    when (kind) {
        0 -> {
            // This keeps the spinner visible for half a second before clearing it.
            delay(500L)
            owner.refreshLayout.isRefreshing = false
            Unit
        }
        // collectLatest cancels an unfinished handler when a newer update arrives.
        1 -> owner.viewModel.updates.collectLatest(
            ActionSuspendLambda(owner, null, 9) as suspend (Any?) -> Unit
        )
        else -> owner.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            owner.viewModel.updates.collectLatest(
                ActionSuspendLambda(owner, null, 9) as suspend (Any?) -> Unit
            )
        }
    }
}
