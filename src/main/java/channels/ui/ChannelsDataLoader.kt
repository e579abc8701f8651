/*
 * Runs one of four suspend loading tasks for the Channels screen, chosen by mode. Mode 0 collects
 * the view model state with the lambda built with code 14, and collectLatest cancels work on an
 * older value when a newer one arrives. Modes 1 and 2 repeat mode 0 or closeSearchIfExpanded while
 * the view lifecycle is at least STARTED. Any other mode reads saved preferences once into
 * searchQuery and showHidden.
 */
package channels.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import app.channels.ActionSuspendLambda as RepealLambda
import kotlinx.coroutines.CoroutineScope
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
                val repealLambda = RepealLambda(channels, null, 14)
                channels.channelsViewModelDelegate.value.state.collectLatest(repealLambda as suspend (Any?) -> Unit)
            }
            1 -> {
                val lifecycleOwner = channels.viewLifecycleOwner
                // repeatOnLifecycle suspends until the view lifecycle is destroyed. It cancels the
                // inner load on STOP and starts a fresh one on each START.
                lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    ChannelsDataLoader(channels, 0).load()
                }
            }
            2 -> {
                val lifecycleOwner = channels.viewLifecycleOwner
                val taskLambda: suspend CoroutineScope.() -> Unit = { channels.closeSearchIfExpanded() }
                lifecycleOwner.repeatOnLifecycle(
                    Lifecycle.State.STARTED,
                    taskLambda
                )
            }
            else -> {
                val appUtils = AppUtils.getDataStore(channels.requireContext())
                // first() takes only the current preferences snapshot, so later changes to the
                // stored values are not applied here.
                val data = appUtils.data.first()
                val queryValue = data.get(stringPreferencesKey("channels_page"))
                // A missing "channels_page" value falls back to "0", which ChannelsLayoutUpdater
                // treats as the plain list layout.
                channels.searchQuery = queryValue ?: "0"
                val showHiddenValue = data.get(booleanPreferencesKey("cnlhdnmr"))
                channels.showHidden = showHiddenValue ?: false
            }
        }
    }
}
