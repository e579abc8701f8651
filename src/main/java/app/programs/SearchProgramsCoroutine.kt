/*
 * Collects the search view model's list updates or sync updates into SyncSource handlers. Kinds 1
 * and 3 wrap kinds 0 and 2 so that collection runs only while the view lifecycle is STARTED.
 */
package app.programs

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.zalnotix.tvguide.bookmarks.SearchPrograms

private class SearchProgramsCoroutine(val kind: Int, val entity: SearchPrograms) {
    suspend fun run() {
        when (kind) {
            0 -> entity.searchViewModel().listUpdates.collect(SyncSource(entity, 0))
            1 -> {
                // Leaving STARTED cancels this collection, and each return to STARTED begins a new
                // one.
                entity.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    SearchProgramsCoroutine(0, entity).run()
                }
            }
            2 -> entity.searchViewModel().syncUpdates.collect(SyncSource(entity, 1))
            else -> {
                entity.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    SearchProgramsCoroutine(2, entity).run()
                }
            }
        }
    }
}
