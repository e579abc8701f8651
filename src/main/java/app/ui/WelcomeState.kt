package app.ui

import app.channels.DownloadCompleted
import app.channels.MainViewModel
import app.channels.SealedEventB
import app.channels.SyncStarted
import app.channels.WelcomeEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/*
 * What the welcome screen reads and does on the main view model: the state of the channel
 * catalogue download (MainViewModel.sourceFlow: SyncStarted, then DownloadCompleted or
 * SealedEventB) and the end of the first launch.
 */

/** True while the catalogue download runs: started, neither finished nor failed. */
val MainViewModel.areFlavorDownloadsActive: Flow<Boolean>
    get() = sourceFlow.map { it !is DownloadCompleted && it !is SealedEventB }

/** How many catalogue downloads run now (0 or 1: the sync actor runs one pass at a time). */
val MainViewModel.flavorDownloadCount: Flow<Int>
    get() = sourceFlow.map { if (it is SyncStarted) 1 else 0 }

/** True once the catalogue download has failed. */
val MainViewModel.hasInvalidFlavorDownloads: Flow<Boolean>
    get() = sourceFlow.map { it is SealedEventB }

/** Ends the first launch: MainActivity answers the WelcomeEvent on uiState. */
fun MainViewModel.setFirstLaunch(firstLaunch: Boolean) {
    if (!firstLaunch) uiState.trySend(WelcomeEvent())
}
