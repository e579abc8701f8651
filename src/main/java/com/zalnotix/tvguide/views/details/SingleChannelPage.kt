package com.zalnotix.tvguide.views.details

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import app.program.Program

/** A one-channel program page (DispatchLambda2 7): its channel and its selected program. */
interface SingleChannelPage : HasDefaultViewModelProviderFactory {
    var channelId: String?

    /** Selects [program] on the page; null clears the selection. */
    fun selectProgram(program: Program?)
}
