package app.events

import app.program.ChannelRef

/** Gives the channel [uuid] the number [number] (sent to MainViewModel.events). */
data class ChannelNumberEvent(val uuid: String, val number: Int)

/** Removes the channel set [set] with its channels. */
data class RemoveSet(val set: ChannelRef)

/** Removes the tag [uuid]. */
data class RemoveTag(val uuid: String)
