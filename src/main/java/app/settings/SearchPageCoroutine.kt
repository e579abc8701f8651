/*
 * Maps main view-model updates to the search page's state while its view is at least STARTED. A
 * loading update shows the page as loading, and bookmark, permission and check updates hide it.
 * Settings updates rebuild the page or resume the permission view.
 */
package app.settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.zalnotix.tvguide.bookmarks.main.SearchPage

suspend fun SearchPage.collectMainUpdates() {
    // collect handles updates one at a time in order; types not listed in the when are ignored.
    mainViewModel.updates.flow.collect { update ->
        when (update) {
            is LoadProgramsUpdate -> {
                setPageState(PageState.STATE_VISIBLE_LOADING)
            }

            is BookmarksUpdate -> {
                setPageState(PageState.STATE_HIDDEN)
            }

            is PermissionRequestUpdate -> {
                setPageState(PageState.STATE_HIDDEN)
            }

            is ApplicationSettingsUpdate -> {
                // A failed settings update changes nothing.
                if (update.success) {
                    setupPage()
                    permissionViewController.onResume()
                }
            }

            is RecordingPermissionRequestUpdate -> {
                setPageState(PageState.STATE_HIDDEN)
            }

            is CheckAppPermissionsUpdate -> {
                setPageState(PageState.STATE_HIDDEN)
            }

            is InterfaceSettingsUpdate -> {
                permissionViewController.onResume()
            }
        }
    }
}

suspend fun SearchPage.collectPageWhileStarted() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectMainUpdates()
    }
}
