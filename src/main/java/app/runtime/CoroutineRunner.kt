package app.runtime

import app.program.ChannelProgram
import app.program.Program

object CoroutineRunner {
    /**
     * Gives a program the channel it was loaded for: its name, number and uuid (the Program fields
     * episodeName, episodeIndex and episodeNumber carry them).
     */
    fun attach(program: Program, channel: ChannelProgram) {
        program.episodeName = channel.channelName
        program.episodeIndex = channel.channelNumber
        program.episodeNumber = channel.sourceId
    }
}
