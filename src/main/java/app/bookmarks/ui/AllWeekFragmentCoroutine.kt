/*
 * Maps the main view model's channel list to the entry at this page's position and hands each
 * result to a suspend callback, only while the view is resumed.
 */
package app.bookmarks.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.channels.ActionSuspendLambda
import app.programs.BaseProgramsFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import androidx.lifecycle.asFlow
import app.program.ChannelProgram

suspend fun BaseProgramsFragment.collectChannelResults() {
    // The receiver must be an AllWeekPageFragment or the cast throws. A missing position argument
    // or an index past the list end gives null rather than an exception.
    mainViewModel.channelLiveData.asFlow().map { pages -> (this as AllWeekPageFragment).readPosition()?.let { pages.getOrNull(it) } }.collectLatest(ActionSuspendLambda(this, null, 15) as suspend (ChannelProgram?) -> Unit)
}

suspend fun BaseProgramsFragment.collectWhenResumed() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) { 
        collectChannelResults()
    }
}
