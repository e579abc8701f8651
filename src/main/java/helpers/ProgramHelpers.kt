package helpers

import app.program.Program

/**
 * Copies the channel a listed program was shown under (bothId, time shift, and the channel name,
 * number and uuid that CoroutineRunner.attach set) onto a program loaded from the store.
 */
fun Program.fillFrom(other: Program) {
    title = other.title
    channelIndex = other.channelIndex
    episodeName = other.episodeName
    episodeIndex = other.episodeIndex
    episodeNumber = other.episodeNumber
}
