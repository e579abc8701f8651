/*
 * Runs one suspend task for a programs fragment, chosen by kind: a delayed header update, a
 * delayed stop of the swipe-refresh spinner, a read of the row-divider flag from the data store,
 * or repeated load preparation while the view is started.
 */
package app.programs

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.permission.AppUtils
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

private class RefreshCoroutine(val kind: Int, val entity: BaseProgramsFragment) {
    suspend fun run(): Any? = when (kind) {
        0 -> {
            kotlinx.coroutines.delay(200L)
            BaseProgramsFragment.updateHeader(entity)
            Unit
        }
        1 -> {
            // Kinds 1 and 3 differ only in how long the spinner stays visible before being
            // cleared.
            kotlinx.coroutines.delay(500L)
            entity.swipeRefreshLayout?.isRefreshing = false
            Unit
        }
        // Yields true only when the stored flag is true; a missing key gives null and so false.
        2 -> AppUtils.getDataStore(entity.requireContext()).data.first()[booleanPreferencesKey("is_row_divide")] == true
        3 -> {
            kotlinx.coroutines.delay(250L)
            entity.swipeRefreshLayout?.isRefreshing = false
            Unit
        }
        else -> {
            try {
                // onPrepareLoad runs on each entry to STARTED and is cancelled on stop; an
                // IllegalStateException here ends the task with Unit.
                entity.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { entity.onPrepareLoad() }
            } catch (_: IllegalStateException) {
                Unit
            }
            Unit
        }
    }
}
