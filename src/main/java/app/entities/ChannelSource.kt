package app.entities

import app.program.ChannelKey
import app.program.ChannelProgram

/** One channel's program download source (MainViewModel.requestUpdate). */
typealias ChannelSource = ChannelKey

/** A channel of the user's set (MainViewModel.removeChannel). */
typealias ChannelWithProgram = ChannelProgram
