package app.bookmarks.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.channels.ActionSuspendLambda
import app.channels.CombinedFlow
import app.programs.BaseProgramsFragment
import kotlinx.coroutines.flow.collectLatest

suspend fun BaseProgramsFragment.collectChannelResults() {
    CombinedFlow(mainViewModel.channelResults, 8, this).collectLatest(ActionSuspendLambda(this, 15))
}

suspend fun BaseProgramsFragment.collectWhenResumed() {
    // Channel results are collected only while the view is RESUMED. collectLatest drops work for
    // values that have been superseded.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) { 
        collectChannelResults()
    }
}
