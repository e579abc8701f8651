package app.tvguide.flow

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand

class PlaybackLoop(private val session: kotlinx.coroutines.flow.SharingStarted) {
    // Starts while anyone is subscribed; otherwise stops after 5 s and resets the replay cache after that.
    suspend operator fun invoke(collector: FlowCollector<SharingCommand>, i: Int) {
        // A positive count means at least one subscriber, so sharing starts at once and the stop
        // sequence is skipped.
        if (i > 0) {
            collector.emit(SharingCommand.START)
            return
        }
        delay(5000L)
        collector.emit(SharingCommand.STOP)
        // A Long.MAX_VALUE wait means the reset below is not reached in practice, so the replay
        // cache outlives the stop.
        delay(Long.MAX_VALUE)
        collector.emit(SharingCommand.STOP_AND_RESET_REPLAY_CACHE)
    }
}
